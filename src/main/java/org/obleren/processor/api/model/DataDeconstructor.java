/*
 * Records how a data value is taken apart. It holds the visitor parameter and its declared type,
 * the method's and the visitor method's types, the method element, and the type variables for the
 * arguments and the result.
 */
package org.obleren.processor.api.model;

import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.TypeVariable;

import org.obleren.Data;

@Data
public abstract class DataDeconstructor {
  DataDeconstructor() {
  }

  public abstract <R> R match(Case<R> deconstructor);

  public interface Case<R> {
    R deconstructor(VariableElement visitorParam, DeclaredType visitorType, ExecutableType methodType, ExecutableType visitorMethodType, ExecutableElement method, List<TypeVariable> argumentTypeVariables, TypeVariable returnTypeVariable);
  }
}
