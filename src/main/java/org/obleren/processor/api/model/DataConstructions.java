/*
 * Builds and inspects values of a three-case sum type through a visitor. Each variant class stores
 * its payload, and its match method calls the one Cases method that fits, so a consumer supplies
 * three handlers and gets one result back. The factory methods create the variants, and lazy wraps
 * a supplier that is evaluated on the first match. cases() starts a fluent builder that collects
 * handlers in a fixed order (multipleConstructors, oneConstructor, noConstructor) into a function
 * over DataConstruction. The getters and the set/mod helpers are built from the same Cases
 * mechanism, and they build a new value instead of mutating the input.
 */
package org.obleren.processor.api.model;

import java.util.Optional;
import java.util.function.Supplier;

public final class DataConstructions {

  /**
   * Private, so the class is only a holder of static factories and nested types.
   */
  private DataConstructions() {}

  /**
   * Adapts three lambdas into a Cases instance without checking them for null, so a null handler
   * fails only when a value of that variant is matched.
   */
  public static <R> DataConstruction.Cases<R> cases(
          final java.util.function.Function<MultipleConstructors, R> multipleConstructors,
          final java.util.function.Function<DataConstructor, R> oneConstructor,
          final java.util.function.Supplier<R> noConstructor) {
    return new LambdaCases<>(multipleConstructors, oneConstructor, noConstructor);
  }

  /**
   * Each method forwards to the stored lambda, so the result and any exception come straight from
   * the caller's handler.
   */
  private static final class LambdaCases<R> implements DataConstruction.Cases<R> {
    private final java.util.function.Function<MultipleConstructors, R> multipleConstructors;
    private final java.util.function.Function<DataConstructor, R> oneConstructor;
    private final java.util.function.Supplier<R> noConstructor;

    LambdaCases(final java.util.function.Function<MultipleConstructors, R> multipleConstructors,
               final java.util.function.Function<DataConstructor, R> oneConstructor,
               final java.util.function.Supplier<R> noConstructor) {
      this.multipleConstructors = multipleConstructors;
      this.oneConstructor = oneConstructor;
      this.noConstructor = noConstructor;
    }

    @Override
    public R multipleConstructors(final MultipleConstructors constructors) {
      return multipleConstructors.apply(constructors);
    }

    @Override
    public R oneConstructor(final DataConstructor constructor) {
      return oneConstructor.apply(constructor);
    }

    @Override
    public R noConstructor() {
      return noConstructor.get();
    }
  }

  /**
   * The trailing underscore is needed because a nested class named MultipleConstructors would
   * shadow the payload type used by the field and constructor below.
   */
  private static final class MultipleConstructors_ extends DataConstruction {
    private final MultipleConstructors constructors;

    MultipleConstructors_(final MultipleConstructors constructors) {
      this.constructors = constructors;
    }

    @Override
    public <R> R match(final DataConstruction.Cases<R> cases) {
      return cases.multipleConstructors(this.constructors);
    }
  }

  private static final class OneConstructor extends DataConstruction {
    private final DataConstructor constructor;

    OneConstructor(final DataConstructor constructor) {
      this.constructor = constructor;
    }

    @Override
    public <R> R match(final DataConstruction.Cases<R> cases) {
      return cases.oneConstructor(this.constructor);
    }
  }

  /**
   * Carries no payload, so one shared instance from noConstructor() can stand for every empty
   * case.
   */
  private static final class NoConstructor extends DataConstruction {
    NoConstructor() {}

    @Override
    public <R> R match(final DataConstruction.Cases<R> cases) {
      return cases.noConstructor();
    }
  }

  /**
   * Defers building the real value until the first match, then caches it so later matches reuse
   * the result and delegate to it.
   */
  private static final class Lazy extends DataConstruction {
    private final Object lock = new Object();
    private Supplier<DataConstruction> expression;
    /**
     * volatile, so the unlocked first read in eval sees a fully published value written by another
     * thread.
     */
    private volatile DataConstruction evaluation;

    Lazy(final Supplier<DataConstruction> dataConstruction) {
      this.expression = dataConstruction;
    }

    // Double-checked locking; the supplier is released once evaluated.
    private DataConstruction eval() {
      DataConstruction _evaluation = this.evaluation;
      if(null == _evaluation) {
        synchronized(this.lock) {
          _evaluation = this.evaluation;
          if (null == _evaluation) {
            // A supplier that throws leaves evaluation unset and expression kept, so the next match
            // runs it again. One that returns null leaves evaluation unset too, but expression is
            // cleared, so the next match fails on it.
            this.evaluation = _evaluation = this.expression.get();
            this.expression = null;
          }
        }
      }
      return _evaluation;
    }

    @Override
    public <R> R match(final DataConstruction.Cases<R> cases) {
      // Dispatches on whatever variant the supplier produced, so to a caller a lazy value matches
      // the same way as an eager one.
      return eval().match(cases);
    }
  }

  /**
   * The payload is stored as given, with no null check.
   */
  public static DataConstruction multipleConstructors(final MultipleConstructors constructors) {
    return new MultipleConstructors_(constructors);
  }

  public static DataConstruction oneConstructor(final DataConstructor constructor) {
    return new OneConstructor(constructor);
  }

  /**
   * Cached instance handed out by noConstructor(). It starts null and is filled on the first
   * request.
   */
  private static DataConstruction noConstructor;

  /**
   * Returns the cached instance, creating it on the first call while the field is still null.
   */
  public static DataConstruction noConstructor() {
    DataConstruction _noConstructor = DataConstructions.noConstructor;
    if(null == _noConstructor) {
      DataConstructions.noConstructor = _noConstructor = new NoConstructor();
    }
    return _noConstructor;
  }

  public static DataConstruction lazy(final Supplier<DataConstruction> dataConstruction) {
    return new Lazy(dataConstruction);
  }

  /**
   * Entry stage of a chain that follows the declared case order. Giving the multipleConstructors
   * handler first keeps the chain total, while starting at oneConstructor or noConstructor yields
   * partial builders whose skipped slots stay null.
   */
  public static final class TotalMatchBuilderMultipleConstructors {
    private TotalMatchBuilderMultipleConstructors() { }

    public final <R> TotalMatchBuilderOneConstructor<R> multipleConstructors(final java.util.function.Function<MultipleConstructors, R> multipleConstructors) {
      return new TotalMatchBuilderOneConstructor<>(multipleConstructors);
    }

    /**
     * The value overloads wrap a fixed result in a lambda that ignores its argument, so r is
     * computed once when the chain is built, not on each match.
     */
    public final <R> TotalMatchBuilderOneConstructor<R> multipleConstructors(final R r) {
      return multipleConstructors(constructors -> r);
    }

    public final <R> PartialMatchBuilderNoConstructor<R> oneConstructor(final java.util.function.Function<DataConstructor, R> oneConstructor) {
      return new PartialMatchBuilderNoConstructor<>(null, oneConstructor);
    }

    public final <R> PartialMatchBuilderNoConstructor<R> oneConstructor(final R r) {
      return oneConstructor(constructor -> r);
    }

    public final <R> PartialMatchBuilder<R> noConstructor(final java.util.function.Supplier<R> noConstructor) {
      return new PartialMatchBuilder<>(null, null, noConstructor);
    }

    public final <R> PartialMatchBuilder<R> noConstructor(final R r) {
      return noConstructor(() -> r);
    }
  }

  /**
   * Holds no state, so one shared instance serves every cases() call.
   */
  private static final TotalMatchBuilderMultipleConstructors totalMatchBuilderMultipleConstructors = new TotalMatchBuilderMultipleConstructors();

  public static TotalMatchBuilderMultipleConstructors cases() {
    return DataConstructions.totalMatchBuilderMultipleConstructors;
  }

  /**
   * Holds the handlers given so far, with null marking a skipped case. Its two finishing methods
   * decide what a skipped case returns.
   */
  public static class PartialMatchBuilder<R> {
    private final java.util.function.Function<MultipleConstructors, R> multipleConstructors;
    private final java.util.function.Function<DataConstructor, R> oneConstructor;
    private final java.util.function.Supplier<R> noConstructor;

    private PartialMatchBuilder(final java.util.function.Function<MultipleConstructors, R> multipleConstructors, final java.util.function.Function<DataConstructor, R> oneConstructor, final java.util.function.Supplier<R> noConstructor) {
      this.multipleConstructors = multipleConstructors;
      this.oneConstructor = oneConstructor;
      this.noConstructor = noConstructor;
    }

    /**
     * Example: cases().oneConstructor(c -> 1).otherwise(() -> 0) returns 1 for oneConstructor(c)
     * and 0 for multipleConstructors(m) or noConstructor(). The Cases is built once here and
     * shared by every call of the returned function.
     */
    public final java.util.function.Function<DataConstruction, R> otherwise(final Supplier<R> otherwise) {
      final DataConstruction.Cases<R> cases = cases((this.multipleConstructors != null) ? this.multipleConstructors : constructors -> otherwise.get(),
                                                    (this.oneConstructor != null) ? this.oneConstructor : constructor -> otherwise.get(),
                                                    (this.noConstructor != null) ? this.noConstructor : () -> otherwise.get());
      return matchee -> matchee.match(cases);
    }

    public final java.util.function.Function<DataConstruction, R> otherwise(final R r) {
      return otherwise(() -> r);
    }

    /**
     * Wraps each given handler's result with Optional.of, so a handler that returns null makes
     * that match throw instead of yielding empty. Skipped cases give Optional.empty().
     */
    public final java.util.function.Function<DataConstruction, java.util.Optional<R>> otherwiseEmpty() {
      final DataConstruction.Cases<java.util.Optional<R>> cases = cases((this.multipleConstructors != null) ? constructors -> Optional.of(this.multipleConstructors.apply(constructors)) : constructors -> Optional.empty(),
                                                                        (this.oneConstructor != null) ? constructor -> Optional.of(this.oneConstructor.apply(constructor)) : constructor -> Optional.empty(),
                                                                        (this.noConstructor != null) ? () -> Optional.of(this.noConstructor.get()) : () -> Optional.empty());
      return matchee -> matchee.match(cases);
    }
  }

  /**
   * Holds only a multipleConstructors handler, and its methods add the later cases in order.
   * Jumping straight to noConstructor leaves the oneConstructor slot null.
   */
  public static class PartialMatchBuilderOneConstructor<R> extends PartialMatchBuilder<R> {
    private PartialMatchBuilderOneConstructor(final java.util.function.Function<MultipleConstructors, R> multipleConstructors) {
      super(multipleConstructors, null, null);
    }

    public final PartialMatchBuilderNoConstructor<R> oneConstructor(final java.util.function.Function<DataConstructor, R> oneConstructor) {
      return new PartialMatchBuilderNoConstructor<>(super.multipleConstructors, oneConstructor);
    }

    public final PartialMatchBuilderNoConstructor<R> oneConstructor(final R r) {
      return oneConstructor(constructor -> r);
    }

    public final PartialMatchBuilder<R> noConstructor(final java.util.function.Supplier<R> noConstructor) {
      return new PartialMatchBuilder<>(super.multipleConstructors, null, noConstructor);
    }

    public final PartialMatchBuilder<R> noConstructor(final R r) {
      return noConstructor(() -> r);
    }
  }

  /**
   * Adds the last handler to a chain that may have null earlier slots. The result is still
   * partial, so it must be finished with otherwise or otherwiseEmpty.
   */
  public static class PartialMatchBuilderNoConstructor<R> extends PartialMatchBuilder<R> {
    private PartialMatchBuilderNoConstructor(final java.util.function.Function<MultipleConstructors, R> multipleConstructors, final java.util.function.Function<DataConstructor, R> oneConstructor) {
      super(multipleConstructors, oneConstructor, null);
    }

    public final PartialMatchBuilder<R> noConstructor(final java.util.function.Supplier<R> noConstructor) {
      return new PartialMatchBuilder<>(super.multipleConstructors, super.oneConstructor, noConstructor);
    }

    public final PartialMatchBuilder<R> noConstructor(final R r) {
      return noConstructor(() -> r);
    }
  }

  /**
   * Final stage of a total chain. Both earlier handlers are set, so supplying noConstructor yields
   * a function directly, with no fallback needed.
   */
  public static final class TotalMatchBuilderNoConstructor<R> extends PartialMatchBuilder<R> {
    private TotalMatchBuilderNoConstructor(final java.util.function.Function<MultipleConstructors, R> multipleConstructors, final java.util.function.Function<DataConstructor, R> oneConstructor) {
      super(multipleConstructors, oneConstructor, null);
    }

    public final java.util.function.Function<DataConstruction, R> noConstructor(final java.util.function.Supplier<R> noConstructor) {
      final DataConstruction.Cases<R> cases = cases(super.multipleConstructors, super.oneConstructor, noConstructor);
      return matchee -> matchee.match(cases);
    }

    public final java.util.function.Function<DataConstruction, R> noConstructor(final R r) {
      return noConstructor(() -> r);
    }
  }

  /**
   * Second stage of the total chain. Choosing oneConstructor keeps it total, while jumping to
   * noConstructor drops to a partial builder with a null oneConstructor slot.
   */
  public static final class TotalMatchBuilderOneConstructor<R> extends PartialMatchBuilder<R> {
    private TotalMatchBuilderOneConstructor(final java.util.function.Function<MultipleConstructors, R> multipleConstructors) {
      super(multipleConstructors, null, null);
    }

    public final TotalMatchBuilderNoConstructor<R> oneConstructor(final java.util.function.Function<DataConstructor, R> oneConstructor) {
      return new TotalMatchBuilderNoConstructor<>(super.multipleConstructors, oneConstructor);
    }

    public final TotalMatchBuilderNoConstructor<R> oneConstructor(final R r) {
      return oneConstructor(constructor -> r);
    }

    public final PartialMatchBuilder<R> noConstructor(final java.util.function.Supplier<R> noConstructor) {
      return new PartialMatchBuilder<>(super.multipleConstructors, null, noConstructor);
    }

    public final PartialMatchBuilder<R> noConstructor(final R r) {
      return noConstructor(() -> r);
    }
  }

  /**
   * Example: getConstructors(multipleConstructors(m)) gives Optional.of(m), while a oneConstructor
   * or noConstructor value gives empty. A lazy argument is forced by this call.
   */
  public static java.util.Optional<MultipleConstructors> getConstructors(final DataConstruction dataConstruction) {
    return dataConstruction.match(DataConstructions.constructorsGetter);
  }

  /**
   * Built once during class initialisation and reused by every getConstructors call.
   */
  private final static DataConstruction.Cases<java.util.Optional<MultipleConstructors>>  constructorsGetter =
          DataConstructions.cases(constructors -> java.util.Optional.of(constructors),
          constructor -> java.util.Optional.empty(),
          () -> java.util.Optional.empty());

  /**
   * Counterpart of getConstructors: only a oneConstructor value yields a present Optional.
   */
  public static java.util.Optional<DataConstructor> getConstructor(final DataConstruction dataConstruction) {
    return dataConstruction.match(DataConstructions.constructorGetter);
  }

  private final static DataConstruction.Cases<java.util.Optional<DataConstructor>>  constructorGetter =
          DataConstructions.cases(constructors -> java.util.Optional.empty(),
          constructor -> java.util.Optional.of(constructor),
          () -> java.util.Optional.empty());

  /**
   * The new payload replaces the old one only for multipleConstructors values. Other variants pass
   * through as in modConstructors.
   */
  public static java.util.function.Function<DataConstruction,DataConstruction> setConstructors(final MultipleConstructors newConstructors) {
    return modConstructors(__ -> newConstructors);
  }

  /**
   * Returns a fresh value instead of modifying the input. A multipleConstructors value is rebuilt
   * around the mapped payload, a oneConstructor value is rewrapped with the same payload, and an
   * empty value maps to the shared noConstructor instance. Matching forces a lazy input, so the
   * result is never lazy.
   */
  public static java.util.function.Function<DataConstruction, DataConstruction> modConstructors(final java.util.function.Function<MultipleConstructors, MultipleConstructors> constructorsMod) {
    final DataConstruction.Cases<DataConstruction> cases = cases(constructors -> DataConstructions.multipleConstructors(constructorsMod.apply(constructors)),
            constructor -> DataConstructions.oneConstructor(constructor),
            () -> DataConstructions.noConstructor());
    return dataConstruction -> dataConstruction.match(cases);
  }


  public static java.util.function.Function<DataConstruction,DataConstruction> setConstructor(final DataConstructor newConstructor) {
    return modConstructor(__ -> newConstructor);
  }

  /**
   * Counterpart of modConstructors for the single-payload case. Only oneConstructor values run
   * constructorMod, and the other variants are rebuilt with their payload unchanged.
   */
  public static java.util.function.Function<DataConstruction, DataConstruction> modConstructor(final java.util.function.Function<DataConstructor, DataConstructor> constructorMod) {
    final DataConstruction.Cases<DataConstruction> cases = cases(constructors -> DataConstructions.multipleConstructors(constructors),
            constructor -> DataConstructions.oneConstructor(constructorMod.apply(constructor)),
            () -> DataConstructions.noConstructor());
    return dataConstruction -> dataConstruction.match(cases);
  }
}
