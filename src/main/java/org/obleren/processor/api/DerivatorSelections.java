/*
 * Builds, reads and rebuilds DerivatorSelection values, each naming a class, an optional selector
 * and a Derivator. The three-argument selection stores these in Selection, lazy wraps a Supplier
 * in Lazy, and every accessor and modifier goes through the single match method with a
 * three-argument Case. Modifiers return functions that rebuild via the three-argument factory, so
 * their output is a Selection even when the input was Lazy. cases() returns one shared matcher
 * that turns a Case into a Function.
 */
package org.obleren.processor.api;

import com.squareup.javapoet.ClassName;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

@SuppressWarnings({"rawtypes","unchecked"})
public final class DerivatorSelections {
  private DerivatorSelections() {
  }

  public static DerivatorSelection selection(ClassName forClass, Derivator derivator) {
    // Delegates to the factory declared on DerivatorSelection instead of building Selection here,
    // so its result depends on that method.
    return DerivatorSelection.selection(forClass,derivator);
  }

  // All three fields are stored as given without checks.
  public static DerivatorSelection selection(ClassName forClass, Optional<String> selector, Derivator derivator) {
    return new Selection(forClass,selector,derivator);
  }

  public static DerivatorSelection lazy(Supplier<DerivatorSelection> derivatorSelection) {
    return new Lazy(derivatorSelection);
  }

  public static DerivatorSelections.CasesMatchers.TotalMatcher_Selection cases() {
    return DerivatorSelections.CasesMatchers.totalMatcher_Selection;
  }

  public static ClassName getForClass(DerivatorSelection derivatorSelection) {
    return derivatorSelection.match((forClass,selector,derivator) -> forClass);
  }

  public static Optional<String> getSelector(DerivatorSelection derivatorSelection) {
    return derivatorSelection.match((forClass,selector,derivator) -> selector);
  }

  public static Derivator getDerivator(DerivatorSelection derivatorSelection) {
    return derivatorSelection.match((forClass,selector,derivator) -> derivator);
  }

  public static Function<DerivatorSelection,DerivatorSelection> setForClass(ClassName newForClass) {
    return modForClass((__) -> newForClass);
  }

  public static Function<DerivatorSelection,DerivatorSelection> modForClass(Function<ClassName,ClassName> forClassMod) {
    // Only the class name passes through forClassMod; selector and derivator are copied from the
    // matched value.
    return derivatorSelection -> derivatorSelection.match((forClass,selector,derivator) -> selection(forClassMod.apply(forClass),selector,derivator));
  }

  public static Function<DerivatorSelection,DerivatorSelection> setSelector(Optional<String> newSelector) {
    return modSelector((__) -> newSelector);
  }

  public static Function<DerivatorSelection,DerivatorSelection> modSelector(Function<Optional<String>,Optional<String>> selectorMod) {
    return derivatorSelection -> derivatorSelection.match((forClass,selector,derivator) -> selection(forClass,selectorMod.apply(selector),derivator));
  }

  public static Function<DerivatorSelection,DerivatorSelection> setDerivator(Derivator newDerivator) {
    return modDerivator((__) -> newDerivator);
  }

  public static Function<DerivatorSelection,DerivatorSelection> modDerivator(Function<Derivator,Derivator> derivatorMod) {
    return derivatorSelection -> derivatorSelection.match((forClass,selector,derivator) -> selection(forClass,selector,derivatorMod.apply(derivator)));
  }

  public static class CasesMatchers {
    private CasesMatchers() {
    }

    private static final TotalMatcher_Selection totalMatcher_Selection = new TotalMatcher_Selection();

    public static final class TotalMatcher_Selection {
      TotalMatcher_Selection() {
      }

      public final <X> Function<DerivatorSelection,X> selection(DerivatorSelection.Case<X> selection) {
        return derivatorSelection -> derivatorSelection.match(selection);
      }

      public final <X> Function<DerivatorSelection,X> selection_(X x) {
        // Constant matcher: every selection maps to x without reading its fields.
        return selection((forClass,selector,derivator) -> x);
      }
    }
  }

  private static final class Selection extends DerivatorSelection {
    private final ClassName forClass;

    private final Optional<String> selector;

    private final Derivator derivator;

    Selection(ClassName forClass, Optional<String> selector, Derivator derivator) {
      this.forClass = forClass;
      this.selector = selector;
      this.derivator = derivator;
    }

    @Override
    public <X> X match(DerivatorSelection.Case<X> selection) {
      return selection.selection(forClass,selector,derivator);
    }
  }

  private static final class Lazy extends DerivatorSelection {
    /**
     * Null after evaluation; volatile pairs with the unlocked read in match so a thread that sees
     * null also sees evaluation.
     */
    private volatile Supplier<DerivatorSelection> expression;

    private DerivatorSelection evaluation;

    Lazy(Supplier<DerivatorSelection> derivatorSelection) {
      this.expression = derivatorSelection;
    }

    /**
     * Resolves chains such as Lazy A -> Lazy B -> Selection C by looping, leaving A.evaluation =
     * C; if a link in the chain was already evaluated, its cached evaluation is copied and the
     * walk stops. Because the method is synchronized, concurrent first calls run the supplier
     * once.
     */
    private synchronized DerivatorSelection _evaluate() {
      Lazy lazy = this;
      for (;;) {
        Supplier<DerivatorSelection> expr = lazy.expression;
        if (null == expr) {
          this.evaluation = lazy.evaluation;
          break;
        }
        DerivatorSelection eval = expr.get();
        if (eval instanceof Lazy) {
          lazy = (Lazy)eval;
        } else {
          this.evaluation = eval;
          break;
        }
      }
      this.expression = null;
      return this.evaluation;
    }

    @Override
    public <X> X match(DerivatorSelection.Case<X> selection) {
      // The lock is taken only while the supplier is still pending.
      return (this.expression == null ? this.evaluation : _evaluate()).match(selection);
    }
  }
}
