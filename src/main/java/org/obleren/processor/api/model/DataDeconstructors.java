/*
 * Models a deconstructor with seven parts: a visitor parameter, its declared type, the method's
 * executable type, the visitor method's executable type, the method element, a list of argument
 * type variables and a return type variable. Values are built directly by deconstructor or lazily
 * by lazy, and the parts are reached only through match with a seven-argument case. Getters pick
 * one part, and each set/mod pair returns a function that rebuilds a new Deconstructor with one
 * part changed. cases supplies a shared matcher for building such functions ahead of use.
 */
package org.obleren.processor.api.model;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.TypeVariable;

public final class DataDeconstructors {
  private DataDeconstructors() {}

  /**
   * Stores the seven arguments as given, in the order match repeats; none is checked or copied, so
   * the list stays shared with the caller.
   */
  public static DataDeconstructor deconstructor(VariableElement visitorParam, DeclaredType visitorType, ExecutableType methodType, ExecutableType visitorMethodType, ExecutableElement method, List<TypeVariable> argumentTypeVariables, TypeVariable returnTypeVariable) {
    return new Deconstructor(visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable);
  }
  
  /**
   * The supplier is not run here but on the first match, so a deconstructor can depend on values
   * built later.
   */
  public static DataDeconstructor lazy(Supplier<DataDeconstructor> dataDeconstructor) {
    return new Lazy(dataDeconstructor);
  }

  /**
   * Returns one shared matcher instance that holds no state.
   */
  public static CasesMatchers.TotalMatcher_Deconstructor cases() {
    return CasesMatchers.totalMatcher_Deconstructor;
  }

  /**
   * Each getter forces a Lazy value through match and returns the part at its position. Swapping
   * two lambda parameters of the same type, such as methodType and visitorMethodType, would still
   * compile but return the wrong part.
   */
  public static VariableElement getVisitorParam(DataDeconstructor dataDeconstructor) {
    return dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> visitorParam);
  }

  public static DeclaredType getVisitorType(DataDeconstructor dataDeconstructor) {
    return dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> visitorType);
  }

  public static ExecutableType getMethodType(DataDeconstructor dataDeconstructor) {
    return dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> methodType);
  }

  public static ExecutableType getVisitorMethodType(DataDeconstructor dataDeconstructor) {
    return dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> visitorMethodType);
  }

  public static ExecutableElement getMethod(DataDeconstructor dataDeconstructor) {
    return dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> method);
  }

  public static List<TypeVariable> getArgumentTypeVariables(DataDeconstructor dataDeconstructor) {
    return dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> argumentTypeVariables);
  }

  public static TypeVariable getReturnTypeVariable(DataDeconstructor dataDeconstructor) {
    return dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> returnTypeVariable);
  }

  /**
   * Each setter reuses its modifier with a function that ignores the old value.
   */
  public static Function<DataDeconstructor, DataDeconstructor> setVisitorParam(VariableElement newVisitorParam) {
    return modVisitorParam(__ -> newVisitorParam);
  }

  /**
   * Applying the returned function reads all seven parts through match and builds a fresh
   * Deconstructor. The input, Lazy or not, is left as it was, and the result is never a Lazy.
   * Example: modVisitorParam(f) on a value holding p, t, m, v, e, as, r yields one holding f(p),
   * t, m, v, e, as, r.
   */
  public static Function<DataDeconstructor, DataDeconstructor> modVisitorParam(Function<VariableElement, VariableElement> visitorParamMod) {
    return dataDeconstructor -> dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> deconstructor(visitorParamMod.apply(visitorParam), visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable));
  }

  public static Function<DataDeconstructor, DataDeconstructor> setVisitorType(DeclaredType newVisitorType) {
    return modVisitorType(__ -> newVisitorType);
  }

  public static Function<DataDeconstructor, DataDeconstructor> modVisitorType(Function<DeclaredType, DeclaredType> visitorTypeMod) {
    return dataDeconstructor -> dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> deconstructor(visitorParam, visitorTypeMod.apply(visitorType), methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable));
  }

  public static Function<DataDeconstructor, DataDeconstructor> setMethodType(ExecutableType newMethodType) {
    return modMethodType(__ -> newMethodType);
  }

  /**
   * methodType and visitorMethodType are both ExecutableType, so only position decides which one
   * this modifier changes; keep the argument order in step with the constructor.
   */
  public static Function<DataDeconstructor, DataDeconstructor> modMethodType(Function<ExecutableType, ExecutableType> methodTypeMod) {
    return dataDeconstructor -> dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> deconstructor(visitorParam, visitorType, methodTypeMod.apply(methodType), visitorMethodType, method, argumentTypeVariables, returnTypeVariable));
  }

  public static Function<DataDeconstructor, DataDeconstructor> setVisitorMethodType(ExecutableType newVisitorMethodType) {
    return modVisitorMethodType(__ -> newVisitorMethodType);
  }

  public static Function<DataDeconstructor, DataDeconstructor> modVisitorMethodType(Function<ExecutableType, ExecutableType> visitorMethodTypeMod) {
    return dataDeconstructor -> dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> deconstructor(visitorParam, visitorType, methodType, visitorMethodTypeMod.apply(visitorMethodType), method, argumentTypeVariables, returnTypeVariable));
  }

  public static Function<DataDeconstructor, DataDeconstructor> setMethod(ExecutableElement newMethod) {
    return modMethod(__ -> newMethod);
  }

  public static Function<DataDeconstructor, DataDeconstructor> modMethod(Function<ExecutableElement, ExecutableElement> methodMod) {
    return dataDeconstructor -> dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> deconstructor(visitorParam, visitorType, methodType, visitorMethodType, methodMod.apply(method), argumentTypeVariables, returnTypeVariable));
  }

  public static Function<DataDeconstructor, DataDeconstructor> setArgumentTypeVariables(List<TypeVariable> newArgumentTypeVariables) {
    return modArgumentTypeVariables(__ -> newArgumentTypeVariables);
  }

  /**
   * The function receives the stored list itself; if it changes that list in place instead of
   * returning a new one, the original value sees the change too.
   */
  public static Function<DataDeconstructor, DataDeconstructor> modArgumentTypeVariables(Function<List<TypeVariable>, List<TypeVariable>> argumentTypeVariablesMod) {
    return dataDeconstructor -> dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> deconstructor(visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariablesMod.apply(argumentTypeVariables), returnTypeVariable));
  }

  public static Function<DataDeconstructor, DataDeconstructor> setReturnTypeVariable(TypeVariable newReturnTypeVariable) {
    return modReturnTypeVariable(__ -> newReturnTypeVariable);
  }

  public static Function<DataDeconstructor, DataDeconstructor> modReturnTypeVariable(Function<TypeVariable, TypeVariable> returnTypeVariableMod) {
    return dataDeconstructor -> dataDeconstructor.match((visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable) -> deconstructor(visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariableMod.apply(returnTypeVariable)));
  }

  /**
   * Fields are final; match passes them in declaration order.
   */
  private static final class Deconstructor extends DataDeconstructor {

    private final VariableElement visitorParam;
    private final DeclaredType visitorType;
    private final ExecutableType methodType;
    private final ExecutableType visitorMethodType;
    private final ExecutableElement method;
    private final List<TypeVariable> argumentTypeVariables;
    private final TypeVariable returnTypeVariable;

    Deconstructor(VariableElement visitorParam, DeclaredType visitorType, ExecutableType methodType, ExecutableType visitorMethodType, ExecutableElement method, List<TypeVariable> argumentTypeVariables, TypeVariable returnTypeVariable) {
      this.visitorParam = visitorParam;
      this.visitorType = visitorType;
      this.methodType = methodType;
      this.visitorMethodType = visitorMethodType;
      this.method = method;
      this.argumentTypeVariables = argumentTypeVariables;
      this.returnTypeVariable = returnTypeVariable;
    }

    @Override
    public <R> R match(DataDeconstructor.Case<R> deconstructor) {
      return deconstructor.deconstructor(visitorParam, visitorType, methodType, visitorMethodType, method, argumentTypeVariables, returnTypeVariable);
    }

  }
  /**
   * Defers to a supplier until the first match. expression is volatile and set to null only after
   * evaluation is written, so a thread that sees null can read evaluation without the lock.
   */
  private static final class Lazy extends DataDeconstructor {
    private volatile java.util.function.Supplier<DataDeconstructor> expression;
    private DataDeconstructor evaluation;

    Lazy(java.util.function.Supplier<DataDeconstructor> dataDeconstructor) {
      expression = dataDeconstructor;
    }

    /**
     * Runs under this object's lock, so concurrent first calls run the supplier once. A supplier
     * that returns another Lazy is followed in the loop rather than by calling its match, so long
     * chains do not grow the stack. A Lazy in the chain that was already forced supplies its
     * cached evaluation. Example: with lazy(() -> lazy(() -> d)) the loop runs the outer supplier,
     * then the inner one, and caches d.
     */
    synchronized private DataDeconstructor _evaluate() {
      Lazy lazy = this;
      for (; ; ) {
        final java.util.function.Supplier<DataDeconstructor> expr = lazy.expression;
        if (expr == null) {
          evaluation = lazy.evaluation;
          break;
        } else {
          final DataDeconstructor eval = expr.get();
          if (eval instanceof Lazy) {
            lazy = (Lazy) eval;
          } else {
            evaluation = eval;
            break;
          }
        }
      }
      // Also drops the supplier so whatever it captured can be collected; if a supplier threw,
      // this line is not reached and the next match retries.
      expression = null;
      return evaluation;
    }

    @Override
    public <R> R match(DataDeconstructor.Case<R> deconstructor) {
      // Once forced, calls go straight to the cached value; otherwise they force it first.
      return (expression == null ? evaluation : _evaluate()).match(deconstructor);
    }

  }

  public static class CasesMatchers {

    private CasesMatchers() {} 

    private static final TotalMatcher_Deconstructor totalMatcher_Deconstructor = new TotalMatcher_Deconstructor();

    public static final class TotalMatcher_Deconstructor {

      TotalMatcher_Deconstructor() {}

      /**
       * The function is built once; each application runs match on its argument.
       */
      public final <R> Function<DataDeconstructor, R> deconstructor(DataDeconstructor.Case<R> deconstructor) {
        return dataDeconstructor -> dataDeconstructor.match(deconstructor);
      }

      /**
       * Returns r for any input, but match is still called, so a Lazy input is forced and its
       * supplier runs.
       */
      public final <R> Function<DataDeconstructor, R> deconstructor_(R r) {
        return deconstructor(($visitorParam, $visitorType, $methodType, $visitorMethodType, $method, $argumentTypeVariables, $returnTypeVariable) -> r);
      }

    }

  }
}
