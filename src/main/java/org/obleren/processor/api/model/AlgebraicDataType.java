/*
 * Holds the five parts of a modelled data type: config, type constructor, match method,
 * construction kind and fields.
 */
package org.obleren.processor.api.model;

import java.util.List;

import org.obleren.Data;

@Data
public abstract class AlgebraicDataType {
  AlgebraicDataType() {
  }

  public abstract <R> R match(Case<R> adt);

  public interface Case<R> {
    R adt(DeriveConfig deriveConfig, TypeConstructor typeConstructor, MatchMethod matchMethod, DataConstruction dataConstruction, List<DataArgument> fields);
  }
}
