/*
 * Builds, reads and rebuilds Binding values. binding stores a variable and value in Binding_, lazy
 * defers construction to a Supplier held by Lazy, and every getter, setter and modifier works by
 * calling the binding's single case method with a lambda. Modifiers return a function that builds
 * a new Binding_ from the matched fields instead of changing the input. cases() returns one shared
 * matcher that turns a Case into a Function over bindings.
 */
package org.obleren.processor.api;

import java.util.function.Function;
import java.util.function.Supplier;

import org.obleren.processor.api.model.Expression;

@SuppressWarnings({"rawtypes","unchecked"})
public final class Bindings {
  private Bindings() {
  }

  public static Binding binding(FreeVariable variable, Expression value) {
    return new Binding_(variable,value);
  }

  public static Binding lazy(Supplier<Binding> binding) {
    return new Lazy(binding);
  }

  public static Bindings.CasesMatchers.TotalMatcher_Binding cases() {
    return Bindings.CasesMatchers.totalMatcher_Binding;
  }

  public static FreeVariable getVariable(Binding binding) {
    return binding.binding((variable,value) -> variable);
  }

  public static Expression getValue(Binding binding) {
    return binding.binding((variable,value) -> value);
  }

  public static Function<Binding,Binding> setVariable(FreeVariable newVariable) {
    return modVariable((__) -> newVariable);
  }

  public static Function<Binding,Binding> modVariable(Function<FreeVariable,FreeVariable> variableMod) {
    // Applying the returned function to a Lazy forces it, and the result is always a fresh
    // Binding_, never a Lazy.
    return binding -> binding.binding((variable,value) -> binding(variableMod.apply(variable),value));
  }

  public static Function<Binding,Binding> setValue(Expression newValue) {
    return modValue((__) -> newValue);
  }

  public static Function<Binding,Binding> modValue(Function<Expression,Expression> valueMod) {
    return binding -> binding.binding((variable,value) -> binding(variable,valueMod.apply(value)));
  }

  public static class CasesMatchers {
    private CasesMatchers() {
    }

    private static final TotalMatcher_Binding totalMatcher_Binding = new TotalMatcher_Binding();

    public static final class TotalMatcher_Binding {
      TotalMatcher_Binding() {
      }

      public final <X> Function<Binding,X> binding(Binding.Case<X> binding) {
        return binding_ -> binding_.binding(binding);
      }

      public final <X> Function<Binding,X> binding_(X x) {
        // Constant matcher: ignores both fields and returns x for every binding.
        return binding((variable,value) -> x);
      }
    }
  }

  private static final class Binding_ extends Binding {
    private final FreeVariable variable;

    private final Expression value;

    Binding_(FreeVariable variable, Expression value) {
      this.variable = variable;
      this.value = value;
    }

    @Override
    public <X> X binding(Case<X> binding) {
      return binding.binding(variable,value);
    }
  }

  private static final class Lazy extends Binding {
    /**
     * A null supplier marks the evaluated state; volatile makes the write of evaluation in
     * _evaluate visible to any thread that then reads null here.
     */
    private volatile Supplier<Binding> expression;

    private Binding evaluation;

    Lazy(Supplier<Binding> binding) {
      this.expression = binding;
    }

    /**
     * Walks chains of nested Lazy values in a loop instead of recursion: for A whose supplier
     * yields Lazy B whose supplier yields a Binding_ C, A.evaluation becomes C. An already
     * evaluated link ends the walk with its cached evaluation, and only this instance's supplier
     * is cleared.
     */
    private synchronized Binding _evaluate() {
      Lazy lazy = this;
      for (;;) {
        Supplier<Binding> expr = lazy.expression;
        if (null == expr) {
          this.evaluation = lazy.evaluation;
          break;
        }
        Binding eval = expr.get();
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
    public <X> X binding(Case<X> binding) {
      return (this.expression == null ? this.evaluation : _evaluate()).binding(binding);
    }
  }
}
