/*
 * Three argument-less cases, Public, Package and Smart, told apart by match.
 */
package org.obleren.processor.api.model;

import org.obleren.Data;

@Data
public abstract class DeriveVisibility {
  DeriveVisibility() {
  }

  public abstract <R> R match(Cases<R> cases);

  public interface Cases<R> {
    R Public();

    R Package();

    R Smart();
  }
}
