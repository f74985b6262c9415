/*
 * Builds, reads and rebuilds OptionModel values, either eager from three elements or lazy from a
 * supplier forced on first match. The getters, setters and modifiers all go through match, so
 * using a lazy value forces it. Setters and modifiers return functions that build a new eager
 * value rather than changing the input. cases exposes one shared matcher that adapts a Case into a
 * Function.
 */
package org.obleren.processor.api;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;

public final class OptionModels {
  private OptionModels() {
  }

  /**
   * Stores the three elements as given; nothing is checked, so null components come back unchanged
   * from match.
   */
  public static OptionModel optionModel(TypeElement typeElement,
      ExecutableElement noneConstructor, ExecutableElement someConstructor) {
    return new OptionModel_(typeElement, noneConstructor, someConstructor);
  }

  public static OptionModel lazy(Supplier<OptionModel> optionModel) {
    return new Lazy(optionModel);
  }

  public static OptionModels.CasesMatchers.TotalMatcher_OptionModel cases() {
    return CasesMatchers.totalMatcher_OptionModel;
  }

  /**
   * Each getter selects one of the three Case arguments, which costs one match call and forces a
   * lazy model.
   */
  public static TypeElement getTypeElement(OptionModel optionModel) {
    return optionModel.match((typeElement, _noneConstructor, _someConstructor) -> {
      return typeElement;
    });
  }

  public static ExecutableElement getNoneConstructor(OptionModel optionModel) {
    return optionModel.match((_typeElement, noneConstructor, _someConstructor) -> {
      return noneConstructor;
    });
  }

  public static ExecutableElement getSomeConstructor(OptionModel optionModel) {
    return optionModel.match((_typeElement, _noneConstructor, someConstructor) -> {
      return someConstructor;
    });
  }

  public static Function<OptionModel, OptionModel> setTypeElement(TypeElement newTypeElement) {
    return OptionModels.modTypeElement(__ -> {
      return newTypeElement;
    });
  }

  public static Function<OptionModel, OptionModel> modTypeElement(
      Function<TypeElement, TypeElement> typeElementMod) {
    return optionModel -> optionModel.match((typeElement, noneConstructor, someConstructor) -> {
      return OptionModels.optionModel(typeElementMod.apply(typeElement), noneConstructor, someConstructor);
    });
  }

  /**
   * Setter built on the modifier with a constant function; for example,
   * setNoneConstructor(c).apply(o) gives a new model with o's type and some-constructor and c as
   * the none-constructor.
   */
  public static Function<OptionModel, OptionModel> setNoneConstructor(
      ExecutableElement newNoneConstructor) {
    return OptionModels.modNoneConstructor(__ -> {
      return newNoneConstructor;
    });
  }

  public static Function<OptionModel, OptionModel> modNoneConstructor(
      Function<ExecutableElement, ExecutableElement> noneConstructorMod) {
    return optionModel -> optionModel.match((typeElement, noneConstructor, someConstructor) -> {
      return OptionModels.optionModel(typeElement, noneConstructorMod.apply(noneConstructor), someConstructor);
    });
  }

  public static Function<OptionModel, OptionModel> setSomeConstructor(
      ExecutableElement newSomeConstructor) {
    return OptionModels.modSomeConstructor(__ -> {
      return newSomeConstructor;
    });
  }

  public static Function<OptionModel, OptionModel> modSomeConstructor(
      Function<ExecutableElement, ExecutableElement> someConstructorMod) {
    // Rebuilds through optionModel, so the result is always eager even if the input was lazy.
    return optionModel -> optionModel.match((typeElement, noneConstructor, someConstructor) -> {
      return OptionModels.optionModel(typeElement, noneConstructor, someConstructorMod.apply(someConstructor));
    });
  }

  /**
   * Eager case: final fields passed to the Case in the order type, none, some.
   */
  private static final class OptionModel_ extends OptionModel {
    private final TypeElement typeElement;

    private final ExecutableElement noneConstructor;

    private final ExecutableElement someConstructor;

    OptionModel_(TypeElement typeElement, ExecutableElement noneConstructor,
        ExecutableElement someConstructor) {
      this.typeElement = typeElement;
      this.noneConstructor = noneConstructor;
      this.someConstructor = someConstructor;
    }

    @Override
    public <R> R match(OptionModel.Case<R> caseMatcher) {
      return caseMatcher.optionModel(typeElement, noneConstructor, someConstructor);
    }
  }

  private static final class Lazy extends OptionModel {
    /**
     * Volatile so a reader that sees null here also sees the plain evaluation field written before
     * it was cleared.
     */
    private volatile Supplier<OptionModel> expression;

    private OptionModel evaluation;

    Lazy(Supplier<OptionModel> optionModel) {
      expression = optionModel;
    }

    /**
     * Synchronized so concurrent first matches run the supplier once. The loop unwraps suppliers
     * that return another Lazy by reading that one's expression, or its evaluation if it was
     * already forced, until a non-lazy model is found.
     */
    private synchronized OptionModel _evaluate() {
      Lazy lazy = this;
      for (;;) {
        Supplier<OptionModel> expr = lazy.expression;
        if (expr == null) {
          evaluation = lazy.evaluation;
          break;
        }
        OptionModel eval = expr.get();
        if (eval instanceof Lazy) {
          lazy = (Lazy)eval;
        } else {
          evaluation = eval;
          break;
        }
      }
      // Set only after evaluation holds the result, which makes the lock-free check in match see a
      // complete value.
      expression = null;
      return evaluation;
    }

    @Override
    public <R> R match(OptionModel.Case<R> matchCase) {
      // Unlocked fast path once forced; otherwise it resolves under the lock, then delegates.
      return (expression == null ? evaluation : _evaluate()).match(matchCase);
    }
  }

  public static class CasesMatchers {
    private CasesMatchers() {
    }

    private static final TotalMatcher_OptionModel totalMatcher_OptionModel = new TotalMatcher_OptionModel();

    public static final class TotalMatcher_OptionModel {
      TotalMatcher_OptionModel() {
      }

      public final <R> Function<OptionModel, R> optionModel(
          OptionModel.Case<R> optionModelCase) {
        // Applying the returned function runs the match, so building it forces nothing.
        return optionModel_ -> optionModel_.match(optionModelCase);
      }

      /**
       * Constant result r for every model, ignoring the three components.
       */
      public final <R> Function<OptionModel, R> optionModel_(R r) {
        return optionModel((typeElement, noneConstructor, someConstructor) -> r);
      }
    }
  }
}
