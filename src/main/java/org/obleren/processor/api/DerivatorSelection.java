/*
 * Names the derivator chosen for a class, with an optional selector; match reads its one case
 * through Case.
 */
package org.obleren.processor.api;

import com.squareup.javapoet.ClassName;

import java.util.Optional;

import org.obleren.Data;

@Data
public abstract class DerivatorSelection {
  DerivatorSelection() {
  }

  /**
   * The selector defaults to empty.
   */
  public static DerivatorSelection selection(ClassName forClass, Derivator derivator) {
    // Forwards to the companion's three-argument factory with Optional.empty() as the selector.
    return DerivatorSelections.selection(forClass,Optional.empty(),derivator);
  }

  public abstract <X> X match(Case<X> selection);

  public interface Case<X> {
    X selection(ClassName forClass, Optional<String> selector, Derivator derivator);
  }
}
