/*
 * Abstract value made of a class element and its equals, hashCode and toString method elements. It
 * is read only through match with a four-argument Case, and the final accessors delegate to the
 * getters in ObjectModels.
 */
package org.obleren.processor.api;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;

import org.obleren.Data;

@Data
public abstract class ObjectModel {

  /**
   * Package-private, so only classes in this package, such as the nested ones in ObjectModels, can
   * subclass it.
   */
  ObjectModel() {
  }

  public interface Case<X> {
    X ObjectModel(TypeElement classModel, ExecutableElement equals, ExecutableElement hashCode, ExecutableElement toString);
  }

  public abstract <X> X match(Case<X> objectModelCase);

  public final TypeElement classModel() {
    return ObjectModels.getClassModel(this);
  }

  public final ExecutableElement equalsMethod() {
    return ObjectModels.getEquals(this);
  }

  public final ExecutableElement hashCodeMethod() {
    return ObjectModels.getHashCode(this);
  }

  public final ExecutableElement toStringMethod() {
    return ObjectModels.getToString(this);
  }
}
