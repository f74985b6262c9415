/*
 * Says whether a data type has several constructors, exactly one, or none; match selects the
 * matching Cases method.
 */
package org.obleren.processor.api.model;

import org.obleren.Data;

@Data
public abstract class DataConstruction {
  DataConstruction() {
  }

  public abstract <R> R match(Cases<R> cases);

  public interface Cases<R> {
    R multipleConstructors(MultipleConstructors constructors);

    R oneConstructor(DataConstructor constructor);

    R noConstructor();
  }
}
