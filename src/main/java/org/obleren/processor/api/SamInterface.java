/*
 * Abstract value pairing a class element with one method element, read through match with a
 * two-argument Case; the final accessors delegate to SamInterfaces.
 */
package org.obleren.processor.api;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;

import org.obleren.Data;

@Data
public abstract class SamInterface {

  SamInterface() {
  }

  public interface Case<X> {
    X SamInterface(TypeElement samClass, ExecutableElement sam);
  }

  public abstract <X> X match(Case<X> samInterfaceCase);

  public final TypeElement samClass() {
    return SamInterfaces.getSamClass(this);
  }

  public final ExecutableElement sam() {
    return SamInterfaces.getSam(this);
  }
}
