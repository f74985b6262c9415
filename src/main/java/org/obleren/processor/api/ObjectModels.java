/*
 * Builds, reads and rebuilds ObjectModel values. A value is either eager, storing four elements,
 * or lazy, where a supplier waits until the first match. Every getter, setter and modifier goes
 * through match, so touching a lazy value forces it. Setters and modifiers return functions that
 * build a new value and leave the input alone. cases exposes one shared matcher that turns a Case
 * into a Function.
 */
package org.obleren.processor.api;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;

public final class ObjectModels {
  private ObjectModels() {
  }

  /**
   * Eager constructor: the four arguments are stored as given, with no null checks, so match hands
   * back exactly these references.
   */
  public static ObjectModel ObjectModel(TypeElement classModel, ExecutableElement equals, ExecutableElement hashCode, ExecutableElement toString) {
    return new ObjectModel_(classModel, equals, hashCode, toString);
  }

  /**
   * The supplier is not called here; it runs on the first match that finds this value unforced.
   */
  public static ObjectModel lazy(Supplier<ObjectModel> objectModel) {
    return new Lazy(objectModel);
  }

  public static ObjectModels.CasesMatchers.TotalMatcher_ObjectModel cases() {
    return CasesMatchers.totalMatcher_ObjectModel;
  }

  /**
   * Each getter passes a Case that returns one component and ignores the rest, so it costs a
   * single match call, which forces a lazy model.
   */
  public static TypeElement getClassModel(ObjectModel objectModel) {
    return objectModel.match((classModel, _equals, _hashCode, _toString) -> {
      return classModel;
    });
  }

  public static ExecutableElement getEquals(ObjectModel objectModel) {
    return objectModel.match((_classModel, equals, _hashCode, _toString) -> {
      return equals;
    });
  }

  public static ExecutableElement getHashCode(ObjectModel objectModel) {
    return objectModel.match((_classModel, _equals, hashCode, _toString) -> {
      return hashCode;
    });
  }

  public static ExecutableElement getToString(ObjectModel objectModel) {
    return objectModel.match((_classModel, _equals, _hashCode, toString) -> {
      return toString;
    });
  }

  /**
   * A setter is a modifier whose function ignores the old value; for example,
   * setClassModel(t).apply(m) yields a new model with class t and m's three method elements.
   */
  public static Function<ObjectModel, ObjectModel> setClassModel(TypeElement newClassModel) {
    return ObjectModels.modClassModel(__ -> {
      return newClassModel;
    });
  }

  /**
   * The returned function reads all four components through match and builds a fresh eager model,
   * so the result is never lazy even when the input was.
   */
  public static Function<ObjectModel, ObjectModel> modClassModel(Function<TypeElement, TypeElement> classModelMod) {
    return objectModel -> objectModel.match((classModel, equals, hashCode, toString) -> {
      return ObjectModels.ObjectModel(classModelMod.apply(classModel), equals, hashCode, toString);
    });
  }

  public static Function<ObjectModel, ObjectModel> setEquals(ExecutableElement newEquals) {
    return ObjectModels.modEquals(__ -> {
      return newEquals;
    });
  }

  public static Function<ObjectModel, ObjectModel> modEquals(Function<ExecutableElement, ExecutableElement> equalsMod) {
    return objectModel -> objectModel.match((classModel, equals, hashCode, toString) -> {
      return ObjectModels.ObjectModel(classModel, equalsMod.apply(equals), hashCode, toString);
    });
  }

  public static Function<ObjectModel, ObjectModel> setHashCode(ExecutableElement newHashCode) {
    return ObjectModels.modHashCode(__ -> {
      return newHashCode;
    });
  }

  public static Function<ObjectModel, ObjectModel> modHashCode(Function<ExecutableElement, ExecutableElement> hashCodeMod) {
    return objectModel -> objectModel.match((classModel, equals, hashCode, toString) -> {
      return ObjectModels.ObjectModel(classModel, equals, hashCodeMod.apply(hashCode), toString);
    });
  }

  public static Function<ObjectModel, ObjectModel> setToString(ExecutableElement newToString) {
    return ObjectModels.modToString(__ -> {
      return newToString;
    });
  }

  public static Function<ObjectModel, ObjectModel> modToString(Function<ExecutableElement, ExecutableElement> toStringMod) {
    return objectModel -> objectModel.match((classModel, equals, hashCode, toString) -> {
      return ObjectModels.ObjectModel(classModel, equals, hashCode, toStringMod.apply(toString));
    });
  }

  /**
   * Eager case: holds the four elements in final fields and passes them to the Case in declaration
   * order.
   */
  private static final class ObjectModel_ extends ObjectModel {
    private final TypeElement classModel;

    private final ExecutableElement equals;

    private final ExecutableElement hashCode;

    private final ExecutableElement toString;

    ObjectModel_(TypeElement classModel, ExecutableElement equals, ExecutableElement hashCode,
        ExecutableElement toString) {
      this.classModel = classModel;
      this.equals = equals;
      this.hashCode = hashCode;
      this.toString = toString;
    }

    @Override
    public <X> X match(ObjectModel.Case<X> caseMatcher) {
      return caseMatcher.ObjectModel(classModel, equals, hashCode, toString);
    }
  }

  private static final class Lazy extends ObjectModel {
    /**
     * Volatile so that a thread seeing null here also sees evaluation, which is written before
     * this field is cleared and is not itself volatile.
     */
    private volatile Supplier<ObjectModel> expression;

    private ObjectModel evaluation;

    Lazy(Supplier<ObjectModel> objectModel) {
      expression = objectModel;
    }

    /**
     * Runs under this object's lock, so a second thread arriving mid-evaluation waits and then
     * finds expression already null. The loop follows nested lazies without recursion: for lazy(()
     * -> lazy(() -> m)), the first pass gets the inner Lazy and the second pass gets m and stops.
     * An inner Lazy that was already forced yields its stored evaluation.
     */
    private synchronized ObjectModel _evaluate() {
      Lazy lazy = this;
      for (;;) {
        Supplier<ObjectModel> expr = lazy.expression;
        if (expr == null) {
          evaluation = lazy.evaluation;
          break;
        }
        ObjectModel eval = expr.get();
        if (eval instanceof Lazy) {
          lazy = (Lazy)eval;
        } else {
          evaluation = eval;
          break;
        }
      }
      // Clearing the supplier marks this value as forced and frees the supplier. Because it comes
      // after evaluation is set, the volatile write publishes that value.
      expression = null;
      return evaluation;
    }

    @Override
    public <X> X match(ObjectModel.Case<X> matchCase) {
      // Once forced, this reads the volatile field without locking; otherwise it evaluates under
      // the lock and then delegates to the resolved eager model.
      return (expression == null ? evaluation : _evaluate()).match(matchCase);
    }
  }

  public static class CasesMatchers {
    private CasesMatchers() {
    }

    /**
     * A single stateless matcher is shared by every caller of cases().
     */
    private static final TotalMatcher_ObjectModel totalMatcher_ObjectModel = new TotalMatcher_ObjectModel();

    public static final class TotalMatcher_ObjectModel {
      TotalMatcher_ObjectModel() {
      }

      /**
       * Defers the match until the returned function is applied, so one Case can be reused across
       * many models.
       */
      public final <X> Function<ObjectModel, X> ObjectModel(
          ObjectModel.Case<X> objectModelCase) {
        return objectModel -> objectModel.match(objectModelCase);
      }

      /**
       * Returns x for every model and ignores all four components, though applying it still forces
       * a lazy model.
       */
      public final <X> Function<ObjectModel, X> ObjectModel_(X x) {
        return ObjectModel((classModel, equals, hashCode, toString) -> x);
      }
    }
  }
}
