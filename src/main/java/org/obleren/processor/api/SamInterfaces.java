/*
 * Builds, reads and rebuilds SamInterface values, either eager from a class element and a method
 * element, or lazy from a supplier forced on first match. Getters, setters and modifiers all go
 * through match. Setters and modifiers return functions that build a new eager value and leave the
 * input alone.
 */
package org.obleren.processor.api;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;

public final class SamInterfaces {
  private SamInterfaces() {
  }

  /**
   * Stores both elements as given, without checks.
   */
  public static SamInterface SamInterface(TypeElement samClass, ExecutableElement sam) {
    return new SamInterface_(samClass, sam);
  }

  public static SamInterface lazy(Supplier<SamInterface> samInterface) {
    return new Lazy(samInterface);
  }

  public static SamInterfaces.CasesMatchers.TotalMatcher_SamInterface cases() {
    return CasesMatchers.totalMatcher_SamInterface;
  }

  /**
   * Selects the first Case argument; as with getSam, this is one match call and forces a lazy
   * value.
   */
  public static TypeElement getSamClass(SamInterface samInterface) {
    return samInterface.match((samClass, _sam) -> {
      return samClass;
    });
  }

  public static ExecutableElement getSam(SamInterface samInterface) {
    return samInterface.match((_samClass, sam) -> {
      return sam;
    });
  }

  /**
   * Setter as a constant modifier; for example, setSamClass(t).apply(s) gives a new value with
   * class t and s's method.
   */
  public static Function<SamInterface, SamInterface> setSamClass(TypeElement newSamClass) {
    return SamInterfaces.modSamClass(__ -> {
      return newSamClass;
    });
  }

  public static Function<SamInterface, SamInterface> modSamClass(
      Function<TypeElement, TypeElement> samClassMod) {
    // Reads both components and rebuilds with SamInterface, so the output is eager even for a lazy
    // input.
    return samInterface -> samInterface.match((samClass, sam) -> {
      return SamInterfaces.SamInterface(samClassMod.apply(samClass), sam);
    });
  }

  public static Function<SamInterface, SamInterface> setSam(ExecutableElement newSam) {
    return SamInterfaces.modSam(__ -> {
      return newSam;
    });
  }

  public static Function<SamInterface, SamInterface> modSam(
      Function<ExecutableElement, ExecutableElement> samMod) {
    return samInterface -> samInterface.match((samClass, sam) -> {
      return SamInterfaces.SamInterface(samClass, samMod.apply(sam));
    });
  }

  /**
   * Eager case holding both elements in final fields.
   */
  private static final class SamInterface_ extends SamInterface {
    private final TypeElement samClass;

    private final ExecutableElement sam;

    SamInterface_(TypeElement samClass, ExecutableElement sam) {
      this.samClass = samClass;
      this.sam = sam;
    }

    @Override
    public <X> X match(SamInterface.Case<X> samInterfaceCase) {
      return samInterfaceCase.SamInterface(samClass, sam);
    }
  }

  private static final class Lazy extends SamInterface {
    /**
     * Volatile so that, once cleared, the plain evaluation field written before it is visible to
     * unlocked readers.
     */
    private volatile Supplier<SamInterface> expression;

    private SamInterface evaluation;

    Lazy(Supplier<SamInterface> samInterface) {
      expression = samInterface;
    }

    /**
     * Synchronized so the supplier runs once under concurrent first use. Nested lazies are
     * unwrapped in a loop: a supplier returning another Lazy causes that one's expression, or its
     * stored evaluation, to be read next.
     */
    private synchronized SamInterface _evaluate() {
      Lazy lazy = this;
      for (;;) {
        Supplier<SamInterface> expr = lazy.expression;
        if (expr == null) {
          evaluation = lazy.evaluation;
          break;
        }
        SamInterface eval = expr.get();
        if (eval instanceof Lazy) {
          lazy = (Lazy)eval;
        } else {
          evaluation = eval;
          break;
        }
      }
      // Cleared after evaluation is set, so the volatile write publishes the result.
      expression = null;
      return evaluation;
    }

    @Override
    public <X> X match(SamInterface.Case<X> samInterface) {
      // Skips the lock once forced and then delegates to the resolved eager value.
      return (expression == null ? evaluation : _evaluate()).match(samInterface);
    }
  }

  public static class CasesMatchers {
    private CasesMatchers() {
    }

    private static final TotalMatcher_SamInterface totalMatcher_SamInterface = new TotalMatcher_SamInterface();

    public static final class TotalMatcher_SamInterface {
      TotalMatcher_SamInterface() {
      }

      public final <X> Function<SamInterface, X> SamInterface(
          SamInterface.Case<X> samInterfaceCase) {
        return samInterface -> samInterface.match(samInterfaceCase);
      }

      /**
       * Returns x for any value, ignoring both components.
       */
      public final <X> Function<SamInterface, X> SamInterface_(X x) {
        return SamInterface((samClass, sam) -> x);
      }
    }
  }
}
