/*
 * Gives DeriveResult its two cases, an error carrying a DeriveMessage and a result carrying a
 * value of type A, plus a deferred Lazy form. Accessors and modifiers all go through match with
 * one handler per case. Two matcher families build handlers step by step: CasesMatchers yields
 * reusable functions over any DeriveResult, while CaseOfMatchers binds one value and returns R at
 * once. In both, calling error then result gives a total match, and any chain missing a handler
 * ends in otherwise, otherwise_ or otherwiseEmpty.
 */
package org.obleren.processor.api;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

@SuppressWarnings({"rawtypes","unchecked"})
public final class DeriveResults {
  private DeriveResults() {
  }

  public static <A> DeriveResult<A> error(DeriveMessage error) {
    return new Error<>(error);
  }

  public static <A> DeriveResult<A> result(A result) {
    return new Result<>(result);
  }

  public static <A> DeriveResult<A> lazy(Supplier<DeriveResult<A>> deriveResult) {
    return new Lazy<>(deriveResult);
  }

  public static <A> DeriveResults.CasesMatchers.TotalMatcher_Error<A> cases() {
    // One shared matcher is cast to each A; it holds no A-typed state, so the cast only changes
    // the static type.
    return (CasesMatchers.TotalMatcher_Error<A>) DeriveResults.CasesMatchers.totalMatcher_Error;
  }

  public static <A> DeriveResults.CaseOfMatchers.TotalMatcher_Error<A> caseOf(DeriveResult<A> deriveResult) {
    return new DeriveResults.CaseOfMatchers.TotalMatcher_Error<>(deriveResult);
  }

  public static <A> Optional<DeriveMessage> getError(DeriveResult<A> deriveResult) {
    // Optional.of requires a non-null message; the result case maps to an empty Optional.
    return deriveResult.match(error -> Optional.of(error),result -> Optional.empty());
  }

  public static <A> Optional<A> getResult(DeriveResult<A> deriveResult) {
    return deriveResult.match(error -> Optional.empty(),result -> Optional.of(result));
  }

  public static <A> Function<DeriveResult<A>,DeriveResult<A>> setError(DeriveMessage newError) {
    return modError((__) -> newError);
  }

  public static <A> Function<DeriveResult<A>,DeriveResult<A>> modError(Function<DeriveMessage,DeriveMessage> errorMod) {
    // Only errors pass through errorMod; a result case is rewrapped in a new Result holding the
    // same value.
    return deriveResult -> deriveResult.match(error -> error(errorMod.apply(error)),DeriveResults::result);
  }

  public static <A, RA> Function<DeriveResult<A>,DeriveResult<RA>> setResult(RA newResult) {
    return modResult((__) -> newResult);
  }

  // Changes the value type from A to RA: a result is mapped through resultMod, and an error is
  // rewrapped by error so the same message carries the new type parameter.
  public static <A, RA> Function<DeriveResult<A>,DeriveResult<RA>> modResult(Function<A,RA> resultMod) {
    return deriveResult -> deriveResult.match(DeriveResults::error,result -> result(resultMod.apply(result)));
  }

  public static class CasesMatchers {
    private CasesMatchers() {
    }

    private static final TotalMatcher_Error<?> totalMatcher_Error = new TotalMatcher_Error<>();

    public static final class TotalMatcher_Error<A> {
      TotalMatcher_Error() {
      }

      public final <R> TotalMatcher_Result<A,R> error(Function<DeriveMessage,R> error) {
        return new TotalMatcher_Result<>(error);
      }

      public final <R> TotalMatcher_Result<A,R> error_(R r) {
        return error(error -> r);
      }

      public final <R> DeriveResults.CasesMatchers.PartialMatcher<A,R> result(Function<A,R> result) {
        // A null error handler marks that case as unhandled; PartialMatcher fills it from
        // otherwise or maps it to empty.
        return new DeriveResults.CasesMatchers.PartialMatcher<>(null,result);
      }

      public final <R> DeriveResults.CasesMatchers.PartialMatcher<A,R> result_(R r) {
        return result(result -> r);
      }
    }

    public static final class TotalMatcher_Result<A, R> extends DeriveResults.CasesMatchers.PartialMatcher<A,R> {
      /**
       * Here the result handler is null until result or an otherwise method supplies one.
       */
      TotalMatcher_Result(Function<DeriveMessage,R> error) {
        super(error,null);
      }

      public final Function<DeriveResult<A>,R> result(Function<A,R> result) {
        Function<DeriveMessage,R> error = super.error;
        return deriveResult -> deriveResult.match(error,result);
      }

      public final Function<DeriveResult<A>,R> result_(R r) {
        return result(result -> r);
      }
    }

    public static class PartialMatcher<A, R> {
      private final Function<DeriveMessage,R> error;

      private final Function<A,R> result;

      PartialMatcher(Function<DeriveMessage,R> error, Function<A,R> result) {
        this.error = error;
        this.result = result;
      }

      public final Function<DeriveResult<A>,R> otherwise(Supplier<R> otherwise) {
        // Each missing handler falls back to the supplier, called per match. E.g. cases().result(a
        // -> 1).otherwise(() -> 0) maps a result to 1 and any error to 0.
        Function<DeriveMessage,R> error = this.error != null ? this.error : (error$) -> otherwise.get();
        Function<A,R> result = this.result != null ? this.result : (result$) -> otherwise.get();
        return deriveResult -> deriveResult.match(error,result);
      }

      public final Function<DeriveResult<A>,R> otherwise_(R r) {
        return otherwise(() -> r);
      }

      public final Function<DeriveResult<A>,Optional<R>> otherwiseEmpty() {
        // Handled cases are wrapped with Optional.of, so a handler returning null throws
        // NullPointerException; unhandled cases give Optional.empty().
        Function<DeriveMessage,Optional<R>> error = this.error != null
            ? (error$) -> Optional.of(this.error.apply(error$)) : (error$) -> Optional.empty();
        Function<A,Optional<R>> result = this.result != null
            ? (result$) -> Optional.of(this.result.apply(result$)) : (result$) -> Optional.empty();
        return deriveResult -> deriveResult.match(error,result);
      }
    }
  }

  public static class CaseOfMatchers {
    private CaseOfMatchers() {
    }

    /**
     * Same chain as CasesMatchers, but it holds the value passed to caseOf, so the final call runs
     * the match and returns R directly.
     */
    public static final class TotalMatcher_Error<A> {
      private final DeriveResult<A> _deriveResult;

      TotalMatcher_Error(DeriveResult<A> _deriveResult) {
        this._deriveResult = _deriveResult;
      }

      public final <R> DeriveResults.CaseOfMatchers.TotalMatcher_Result<A,R> error(Function<DeriveMessage,R> error) {
        return new DeriveResults.CaseOfMatchers.TotalMatcher_Result<>(this._deriveResult,error);
      }

      public final <R> DeriveResults.CaseOfMatchers.TotalMatcher_Result<A,R> error_(R r) {
        return error(error -> r);
      }

      public final <R> DeriveResults.CaseOfMatchers.PartialMatcher<A,R> result(Function<A,R> result) {
        return new DeriveResults.CaseOfMatchers.PartialMatcher<>(this._deriveResult,null,result);
      }

      public final <R> DeriveResults.CaseOfMatchers.PartialMatcher<A,R> result_(R r) {
        return result(result -> r);
      }
    }

    public static final class TotalMatcher_Result<A, R> extends DeriveResults.CaseOfMatchers.PartialMatcher<A,R> {
      TotalMatcher_Result(DeriveResult<A> _deriveResult, Function<DeriveMessage,R> error) {
        super(_deriveResult,error,null);
      }

      public final R result(Function<A,R> result) {
        // Completes the total match on the held value immediately.
        return super._deriveResult.match(super.error,result);
      }

      public final R result_(R r) {
        return result(result -> r);
      }
    }

    public static class PartialMatcher<A, R> {
      private final DeriveResult<A> _deriveResult;

      private final Function<DeriveMessage,R> error;

      private final Function<A,R> result;

      PartialMatcher(DeriveResult<A> _deriveResult, Function<DeriveMessage,R> error, Function<A,R> result) {
        this._deriveResult = _deriveResult;
        this.error = error;
        this.result = result;
      }

      public final R otherwise(Supplier<R> otherwise) {
        Function<DeriveMessage,R> error = this.error != null ? this.error : (error$) -> otherwise.get();
        Function<A,R> result = this.result != null ? this.result : (result$) -> otherwise.get();
        return this._deriveResult.match(error,result);
      }

      public final R otherwise_(R r) {
        return otherwise(() -> r);
      }

      /**
       * E.g. caseOf(result(5)).result(a -> a * 2).otherwiseEmpty() gives Optional.of(10), and for
       * an error it gives Optional.empty().
       */
      public final Optional<R> otherwiseEmpty() {
        Function<DeriveMessage,Optional<R>> error = this.error != null
            ? (error$) -> Optional.of(this.error.apply(error$)) : (error$) -> Optional.empty();
        Function<A,Optional<R>> result = this.result != null
            ? (result$) -> Optional.of(this.result.apply(result$)) : (result$) -> Optional.empty();
        return this._deriveResult.match(error,result);
      }
    }
  }

  private static final class Error<A> extends DeriveResult<A> {
    private final DeriveMessage error;

    Error(DeriveMessage error) {
      this.error = error;
    }

    @Override
    public <R> R match(Function<DeriveMessage,R> error, Function<A,R> result) {
      // Runs only the error handler; the result handler is never called for this case.
      return error.apply(this.error);
    }
  }

  private static final class Result<A> extends DeriveResult<A> {
    private final A result;

    Result(A result) {
      this.result = result;
    }

    @Override
    public <R> R match(Function<DeriveMessage,R> error, Function<A,R> result) {
      // Runs only the result handler, passing the stored value.
      return result.apply(this.result);
    }
  }

  private static final class Lazy<A> extends DeriveResult<A> {
    /**
     * Null after evaluation; volatile so match can read evaluation without the lock once this
     * reads null.
     */
    private volatile Supplier<DeriveResult<A>> expression;

    private DeriveResult<A> evaluation;

    Lazy(Supplier<DeriveResult<A>> deriveResult) {
      this.expression = deriveResult;
    }

    /**
     * Resolves a chain of nested Lazy results iteratively, stopping at the first non-Lazy result
     * or at a link whose supplier is already cleared, whose cached evaluation is then copied; e.g.
     * A -> Lazy B -> Error E leaves A.evaluation = E. Synchronization means a second thread that
     * waited here finds the supplier null and returns the cached value.
     */
    private synchronized DeriveResult<A> _evaluate() {
      Lazy lazy = this;
      for (;;) {
        // lazy is a raw Lazy after the cast from eval, so its supplier is cast back to the A-typed
        // form.
        Supplier<DeriveResult<A>> expr = (Supplier)lazy.expression;
        if (null == expr) {
          this.evaluation = lazy.evaluation;
          break;
        }
        DeriveResult<A> eval = expr.get();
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
    public <R> R match(Function<DeriveMessage,R> error, Function<A,R> result) {
      return (this.expression == null ? this.evaluation : _evaluate()).match(error,result);
    }
  }
}
