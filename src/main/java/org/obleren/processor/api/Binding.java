/*
 * Pairs a free variable with an expression value, exposed only through a Case callback.
 */
package org.obleren.processor.api;

import org.obleren.Data;
import org.obleren.processor.api.model.Expression;

@Data
public abstract class Binding {
  public abstract <X> X binding(Case<X> binding);

  public interface Case<X> {
    X binding(FreeVariable variable, Expression value);
  }
}
