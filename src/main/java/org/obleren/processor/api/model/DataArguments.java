/*
 * Builds and reads DataArgument values, which pair a field name with a TypeMirror, using the same
 * match-based scheme. DataArgument_ holds the pair, and Lazy defers to a supplier and caches its
 * result. The getters and modifiers all reach the pair through match.
 */
package org.obleren.processor.api.model;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.lang.model.type.TypeMirror;

public final class DataArguments {
  private DataArguments() {}

  /**
   * Goes through DataArgument.dataArgument rather than building DataArgument_ directly.
   */
  public static DataArgument dataArgument(java.lang.String fieldName, javax.lang.model.type.TypeMirror type) {
    return DataArgument.dataArgument(fieldName, type);
  }

  /**
   * Package-private direct constructor; the modifiers below use it to rebuild values.
   */
  static DataArgument dataArgument0(java.lang.String fieldName, javax.lang.model.type.TypeMirror type) {
    return new DataArgument_(fieldName, type);
  }

  public static DataArgument lazy(Supplier<DataArgument> dataArgument) {
    return new Lazy(dataArgument);
  }

  public static CasesMatchers.TotalMatcher_DataArgument cases() {
    return CasesMatchers.totalMatcher_DataArgument;
  }

  public static String getFieldName(DataArgument dataArgument) {
    return dataArgument.match((fieldName, type) -> fieldName);
  }

  public static TypeMirror getType(DataArgument dataArgument) {
    return dataArgument.match((fieldName, type) -> type);
  }

  /**
   * The setters and modifiers are package-private and rebuild through dataArgument0. Each returns
   * a function that yields a new value and leaves its input unchanged, forcing the input first if
   * it is a Lazy.
   */
  static Function<DataArgument, DataArgument> setFieldName0(String newFieldName) {
    return modFieldName0(__ -> newFieldName);
  }

  static Function<DataArgument, DataArgument> modFieldName0(Function<String, String> fieldNameMod) {
    return dataArgument -> dataArgument.match((fieldName, type) -> dataArgument0(fieldNameMod.apply(fieldName), type));
  }

  static Function<DataArgument, DataArgument> setType0(TypeMirror newType) {
    return modType0(__ -> newType);
  }

  static Function<DataArgument, DataArgument> modType0(Function<TypeMirror, TypeMirror> typeMod) {
    return dataArgument -> dataArgument.match((fieldName, type) -> dataArgument0(fieldName, typeMod.apply(type)));
  }

  private static final class DataArgument_ extends DataArgument {

    private final java.lang.String fieldName;
    private final javax.lang.model.type.TypeMirror type;

    DataArgument_(java.lang.String fieldName, javax.lang.model.type.TypeMirror type) {
      this.fieldName = fieldName;
      this.type = type;
    }

    @Override
    public <R> R match(BiFunction<java.lang.String, javax.lang.model.type.TypeMirror, R> dataArgument) {
      return dataArgument.apply(fieldName, type);
    }

  }
  /**
   * Same scheme as AlgebraicDataTypes.Lazy: chained suppliers are followed in a loop and the
   * result is cached. The volatile expression is cleared last, so readers that see null find the
   * cached value.
   */
  private static final class Lazy extends DataArgument {
    private volatile java.util.function.Supplier<DataArgument> expression;
    private DataArgument evaluation;

    Lazy(java.util.function.Supplier<DataArgument> dataArgument) {
      expression = dataArgument;
    }

    /**
     * Holding the lock means two threads forcing the same value run its supplier once.
     */
    synchronized private DataArgument _evaluate() {
      Lazy lazy = this;
      for (; ; ) {
        final java.util.function.Supplier<DataArgument> expr = lazy.expression;
        if (expr == null) {
          evaluation = lazy.evaluation;
          break;
        } else {
          final DataArgument eval = expr.get();
          if (eval instanceof Lazy) {
            lazy = (Lazy) eval;
          } else {
            evaluation = eval;
            break;
          }
        }
      }
      expression = null;
      return evaluation;
    }

    @Override
    public <R> R match(BiFunction<java.lang.String, javax.lang.model.type.TypeMirror, R> dataArgument) {
      return (expression == null ? evaluation : _evaluate()).match(dataArgument);
    }

  }

  public static class CasesMatchers {

    private CasesMatchers() {} 

    private static final TotalMatcher_DataArgument totalMatcher_DataArgument = new TotalMatcher_DataArgument();

    public static final class TotalMatcher_DataArgument {

      TotalMatcher_DataArgument() {}

      public final <R> Function<DataArgument, R> dataArgument(BiFunction<java.lang.String, javax.lang.model.type.TypeMirror, R> dataArgument) {
        return dataArgument_ -> dataArgument_.match(dataArgument);
      }

      /**
       * Gives a constant; match is still called, so a Lazy argument is forced.
       */
      public final <R> Function<DataArgument, R> dataArgument_(R r) {
        return dataArgument(($fieldName, $type) -> r);
      }

    }

  }
}
