/*
 * One field of a data type: its name and its TypeMirror.
 */
package org.obleren.processor.api.model;

import java.util.function.BiFunction;

import javax.lang.model.type.TypeMirror;

import org.obleren.Data;
import org.obleren.FieldNames;

@Data
public abstract class DataArgument {
  DataArgument() {
  }

  public static DataArgument dataArgument(String fieldName, TypeMirror type) {
    // Delegates to the companion's dataArgument0; @FieldNames names the BiFunction's arguments
    // fieldName and type.
    return DataArguments.dataArgument0(fieldName, type);
  }

  public abstract <R> R match(@FieldNames({"fieldName","type"}) BiFunction<String, TypeMirror, R> dataArgument);
}
