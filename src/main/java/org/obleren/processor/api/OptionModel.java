/*
 * Abstract value holding an option-like type element and its none and some constructor elements.
 * It is read through match with a three-argument Case, and the accessors delegate to the getters
 * in OptionModels.
 */
package org.obleren.processor.api;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;

import org.obleren.Data;

@Data
public abstract class OptionModel {

  public abstract <R> R match(Case<R> optionModelCase);

  public TypeElement typeElement() {
    return OptionModels.getTypeElement(this);
  }

  public ExecutableElement noneConstructor() {
    return OptionModels.getNoneConstructor(this);
  }

  public ExecutableElement someConstructor() {
    return OptionModels.getSomeConstructor(this);
  }

  public interface Case<R> {
    R optionModel(TypeElement typeElement, ExecutableElement noneConstructor, ExecutableElement someConstructor);
  }
}
