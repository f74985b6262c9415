/*
 * Builds, reads and rebuilds AlgebraicDataType values that carry five parts: a derive config, a
 * type constructor, a match method, a data construction and a list of fields. Every reader and
 * every modifier goes through match, which hands the five parts to a five-argument case. Adt holds
 * the parts directly, while Lazy defers to a supplier and caches the value it yields. Modifiers
 * never change a value in place; each returns a function that builds a new Adt from the old parts
 * with one part replaced.
 */
package org.obleren.processor.api.model;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public final class AlgebraicDataTypes {
  private AlgebraicDataTypes() {}

  /**
   * Stores the arguments as given, with no null checks and no copy of the list, so later changes
   * to the caller's list show through getFields.
   */
  public static AlgebraicDataType adt(DeriveConfig deriveConfig, TypeConstructor typeConstructor, MatchMethod matchMethod, DataConstruction dataConstruction, List<DataArgument> fields) {
    return new Adt(deriveConfig, typeConstructor, matchMethod, dataConstruction, fields);
  }
  
  /**
   * The supplier is not called here but on the first match, so a value can refer to one that is
   * not yet built.
   */
  public static AlgebraicDataType lazy(Supplier<AlgebraicDataType> algebraicDataType) {
    return new Lazy(algebraicDataType);
  }

  /**
   * Returns one shared matcher; functions built from it can be reused on many values.
   */
  public static CasesMatchers.TotalMatcher_Adt cases() {
    return CasesMatchers.totalMatcher_Adt;
  }

  /**
   * Each getter passes a case that picks one part by position; on a Lazy this first runs the
   * supplier.
   */
  public static DeriveConfig getDeriveConfig(AlgebraicDataType algebraicDataType) {
    return algebraicDataType.match((deriveConfig, typeConstructor, matchMethod, dataConstruction, fields) -> deriveConfig);
  }

  public static TypeConstructor getTypeConstructor(AlgebraicDataType algebraicDataType) {
    return algebraicDataType.match((deriveConfig, typeConstructor, matchMethod, dataConstruction, fields) -> typeConstructor);
  }

  public static MatchMethod getMatchMethod(AlgebraicDataType algebraicDataType) {
    return algebraicDataType.match((deriveConfig, typeConstructor, matchMethod, dataConstruction, fields) -> matchMethod);
  }

  public static DataConstruction getDataConstruction(AlgebraicDataType algebraicDataType) {
    return algebraicDataType.match((deriveConfig, typeConstructor, matchMethod, dataConstruction, fields) -> dataConstruction);
  }

  public static List<DataArgument> getFields(AlgebraicDataType algebraicDataType) {
    return algebraicDataType.match((deriveConfig, typeConstructor, matchMethod, dataConstruction, fields) -> fields);
  }

  /**
   * Reuses modDeriveConfig with a function that ignores the old config.
   */
  public static Function<AlgebraicDataType, AlgebraicDataType> setDeriveConfig(DeriveConfig newDeriveConfig) {
    return modDeriveConfig(__ -> newDeriveConfig);
  }

  /**
   * The returned function leaves its argument unchanged and yields a fresh Adt, even for a Lazy
   * input, since the parts are read through match. For example, applying modDeriveConfig(f) to a
   * value holding c, t, m, d, fs gives adt(f(c), t, m, d, fs).
   */
  public static Function<AlgebraicDataType, AlgebraicDataType> modDeriveConfig(Function<DeriveConfig, DeriveConfig> deriveConfigMod) {
    return algebraicDataType -> algebraicDataType.match((deriveConfig, typeConstructor, matchMethod, dataConstruction, fields) -> adt(deriveConfigMod.apply(deriveConfig), typeConstructor, matchMethod, dataConstruction, fields));
  }

  public static Function<AlgebraicDataType, AlgebraicDataType> setTypeConstructor(TypeConstructor newTypeConstructor) {
    return modTypeConstructor(__ -> newTypeConstructor);
  }

  public static Function<AlgebraicDataType, AlgebraicDataType> modTypeConstructor(Function<TypeConstructor, TypeConstructor> typeConstructorMod) {
    return algebraicDataType -> algebraicDataType.match((deriveConfig, typeConstructor, matchMethod, dataConstruction, fields) -> adt(deriveConfig, typeConstructorMod.apply(typeConstructor), matchMethod, dataConstruction, fields));
  }

  public static Function<AlgebraicDataType, AlgebraicDataType> setMatchMethod(MatchMethod newMatchMethod) {
    return modMatchMethod(__ -> newMatchMethod);
  }

  public static Function<AlgebraicDataType, AlgebraicDataType> modMatchMethod(Function<MatchMethod, MatchMethod> matchMethodMod) {
    return algebraicDataType -> algebraicDataType.match((deriveConfig, typeConstructor, matchMethod, dataConstruction, fields) -> adt(deriveConfig, typeConstructor, matchMethodMod.apply(matchMethod), dataConstruction, fields));
  }

  public static Function<AlgebraicDataType, AlgebraicDataType> setDataConstruction(DataConstruction newDataConstruction) {
    return modDataConstruction(__ -> newDataConstruction);
  }

  public static Function<AlgebraicDataType, AlgebraicDataType> modDataConstruction(Function<DataConstruction, DataConstruction> dataConstructionMod) {
    return algebraicDataType -> algebraicDataType.match((deriveConfig, typeConstructor, matchMethod, dataConstruction, fields) -> adt(deriveConfig, typeConstructor, matchMethod, dataConstructionMod.apply(dataConstruction), fields));
  }

  public static Function<AlgebraicDataType, AlgebraicDataType> setFields(List<DataArgument> newFields) {
    return modFields(__ -> newFields);
  }

  public static Function<AlgebraicDataType, AlgebraicDataType> modFields(Function<List<DataArgument>, List<DataArgument>> fieldsMod) {
    return algebraicDataType -> algebraicDataType.match((deriveConfig, typeConstructor, matchMethod, dataConstruction, fields) -> adt(deriveConfig, typeConstructor, matchMethod, dataConstruction, fieldsMod.apply(fields)));
  }

  /**
   * Holds the five parts in final fields; match passes them in declaration order.
   */
  private static final class Adt extends AlgebraicDataType {

    private final DeriveConfig deriveConfig;
    private final TypeConstructor typeConstructor;
    private final MatchMethod matchMethod;
    private final DataConstruction dataConstruction;
    private final List<DataArgument> fields;

    Adt(DeriveConfig deriveConfig, TypeConstructor typeConstructor, MatchMethod matchMethod, DataConstruction dataConstruction, List<DataArgument> fields) {
      this.deriveConfig = deriveConfig;
      this.typeConstructor = typeConstructor;
      this.matchMethod = matchMethod;
      this.dataConstruction = dataConstruction;
      this.fields = fields;
    }

    @Override
    public <R> R match(AlgebraicDataType.Case<R> adt) {
      return adt.adt(deriveConfig, typeConstructor, matchMethod, dataConstruction, fields);
    }

  }
  /**
   * expression is volatile and is cleared only after evaluation is written, so a thread that reads
   * null can use evaluation without taking the lock.
   */
  private static final class Lazy extends AlgebraicDataType {
    private volatile java.util.function.Supplier<AlgebraicDataType> expression;
    private AlgebraicDataType evaluation;

    Lazy(java.util.function.Supplier<AlgebraicDataType> algebraicDataType) {
      expression = algebraicDataType;
    }

    /**
     * Runs under this object's lock, so concurrent first calls run the supplier once. If a
     * supplier yields another Lazy, the loop reads that Lazy's expression directly instead of
     * calling its match, and takes its cached evaluation if it was already forced. Example:
     * lazy(() -> lazy(() -> a)) runs the outer supplier, gets the inner Lazy, runs its supplier,
     * gets a and stops.
     */
    synchronized private AlgebraicDataType _evaluate() {
      Lazy lazy = this;
      for (; ; ) {
        final java.util.function.Supplier<AlgebraicDataType> expr = lazy.expression;
        if (expr == null) {
          evaluation = lazy.evaluation;
          break;
        } else {
          final AlgebraicDataType eval = expr.get();
          if (eval instanceof Lazy) {
            lazy = (Lazy) eval;
          } else {
            evaluation = eval;
            break;
          }
        }
      }
      // Also releases the supplier; if a supplier throws, this line is not reached and the next
      // match tries again.
      expression = null;
      return evaluation;
    }

    @Override
    public <R> R match(AlgebraicDataType.Case<R> adt) {
      // Once forced, calls skip the lock; a thread that enters _evaluate late finds expression
      // null and returns the cached value.
      return (expression == null ? evaluation : _evaluate()).match(adt);
    }

  }

  public static class CasesMatchers {

    private CasesMatchers() {} 

    private static final TotalMatcher_Adt totalMatcher_Adt = new TotalMatcher_Adt();

    public static final class TotalMatcher_Adt {

      TotalMatcher_Adt() {}

      public final <R> Function<AlgebraicDataType, R> adt(AlgebraicDataType.Case<R> adt) {
        return algebraicDataType -> algebraicDataType.match(adt);
      }

      /**
       * Gives r for any value, but match is still called, so a Lazy input is forced.
       */
      public final <R> Function<AlgebraicDataType, R> adt_(R r) {
        return adt(($deriveConfig, $typeConstructor, $matchMethod, $dataConstruction, $fields) -> r);
      }

    }

  }
}
