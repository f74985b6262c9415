/*
 * Builds, reads and rebuilds BoundExpression values, each holding a list of free variables and an
 * expression. expression stores both in Expression_, lazy wraps a Supplier in Lazy, and the
 * getters, setters and modifiers all work through the single expression method with a BiFunction.
 * Modifiers rebuild a new Expression_ rather than changing the input, and cases() returns one
 * shared matcher that turns a BiFunction into a Function.
 */
package org.obleren.processor.api;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.obleren.processor.api.model.Expression;

@SuppressWarnings({"rawtypes","unchecked"})
public final class BoundExpressions {
  private BoundExpressions() {
  }

  public static BoundExpression expression(List<FreeVariable> freeVariables, Expression expression) {
    return new Expression_(freeVariables,expression);
  }

  public static BoundExpression lazy(Supplier<BoundExpression> boundExpression) {
    return new Lazy(boundExpression);
  }

  public static BoundExpressions.CasesMatchers.TotalMatcher_Expression cases() {
    return BoundExpressions.CasesMatchers.totalMatcher_Expression;
  }

  public static List<FreeVariable> getFreeVariables(BoundExpression boundExpression) {
    return boundExpression.expression((freeVariables,expression) -> freeVariables);
  }

  public static Expression getExpression(BoundExpression boundExpression) {
    return boundExpression.expression((freeVariables,expression) -> expression);
  }

  public static Function<BoundExpression,BoundExpression> setFreeVariables(List<FreeVariable> newFreeVariables) {
    return modFreeVariables((__) -> newFreeVariables);
  }

  public static Function<BoundExpression,BoundExpression> modFreeVariables(Function<List<FreeVariable>,List<FreeVariable>> freeVariablesMod) {
    // Only the variable list changes; the expression is carried over from the matched value into a
    // new Expression_.
    return boundExpression -> boundExpression.expression((freeVariables,expression) -> expression(freeVariablesMod.apply(freeVariables),expression));
  }

  public static Function<BoundExpression,BoundExpression> setExpression(Expression newExpression) {
    return modExpression((__) -> newExpression);
  }

  public static Function<BoundExpression,BoundExpression> modExpression(Function<Expression,Expression> expressionMod) {
    return boundExpression -> boundExpression.expression((freeVariables,expression) -> expression(freeVariables,expressionMod.apply(expression)));
  }

  public static class CasesMatchers {
    private CasesMatchers() {
    }

    private static final TotalMatcher_Expression totalMatcher_Expression = new TotalMatcher_Expression();

    public static final class TotalMatcher_Expression {
      TotalMatcher_Expression() {
      }

      public final <X> Function<BoundExpression,X> expression(BiFunction<List<FreeVariable>,Expression,X> expression) {
        return boundExpression -> boundExpression.expression(expression);
      }

      public final <X> Function<BoundExpression,X> expression_(X x) {
        // Ignores both fields and returns x for every input.
        return expression((freeVariables,expression) -> x);
      }
    }
  }

  private static final class Expression_ extends BoundExpression {
    private final List<FreeVariable> freeVariables;

    private final Expression expression;

    Expression_(List<FreeVariable> freeVariables, Expression expression) {
      this.freeVariables = freeVariables;
      this.expression = expression;
    }

    @Override
    public <X> X expression(BiFunction<List<FreeVariable>,Expression,X> expression) {
      // The parameter shadows the field, so this.expression picks the stored Expression while
      // expression is the callback.
      return expression.apply(freeVariables,this.expression);
    }
  }

  private static final class Lazy extends BoundExpression {
    /**
     * Null once evaluated; volatile so a thread reading null in expression() also sees the
     * evaluation written before it.
     */
    private volatile Supplier<BoundExpression> expression;

    private BoundExpression evaluation;

    Lazy(Supplier<BoundExpression> boundExpression) {
      this.expression = boundExpression;
    }

    /**
     * Loops through nested Lazy values rather than recursing: if this supplier returns another
     * Lazy, that one's supplier is called next, until a non-Lazy result appears or a link is
     * already evaluated, whose cached result is taken. The lock makes concurrent first calls run
     * the supplier once; a waiting thread finds the supplier null and returns the stored
     * evaluation.
     */
    private synchronized BoundExpression _evaluate() {
      Lazy lazy = this;
      for (;;) {
        Supplier<BoundExpression> expr = lazy.expression;
        if (null == expr) {
          this.evaluation = lazy.evaluation;
          break;
        }
        BoundExpression eval = expr.get();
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
    public <X> X expression(BiFunction<List<FreeVariable>,Expression,X> expression) {
      // After the first evaluation this path reads the cached value without taking the lock.
      return (this.expression == null ? this.evaluation : _evaluate()).expression(expression);
    }
  }
}
