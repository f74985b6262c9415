/*
 * Implements a three-case type whose cases (Public, Package and Smart) are payload-free classes
 * dispatched through DeriveVisibility.Cases, so each match calls one supplier. The three case
 * values are singletons cached on first request, and lazy defers choosing the case to a supplier
 * that runs on the first match. cases() starts a fluent builder in the fixed order Public,
 * Package, Smart that ends in a function from DeriveVisibility to a result. Skipped cases leave
 * null slots that otherwise or otherwiseEmpty fill.
 */
package org.obleren.processor.api.model;

import java.util.Optional;
import java.util.function.Supplier;

public final class DeriveVisibilities {

  private DeriveVisibilities() {}

  /**
   * Each handler is a no-argument supplier because no case carries data.
   */
  public static <R> DeriveVisibility.Cases<R> cases(
          final java.util.function.Supplier<R> Public,
          final java.util.function.Supplier<R> Package,
          final java.util.function.Supplier<R> Smart) {
    return new LambdaCases<>(Public, Package, Smart);
  }

  private static final class LambdaCases<R> implements DeriveVisibility.Cases<R> {
    private final java.util.function.Supplier<R> Public;
    private final java.util.function.Supplier<R> Package;
    private final java.util.function.Supplier<R> Smart;

    LambdaCases(final java.util.function.Supplier<R> Public,
               final java.util.function.Supplier<R> Package,
               final java.util.function.Supplier<R> Smart) {
      this.Public = Public;
      this.Package = Package;
      this.Smart = Smart;
    }

    @Override
    public R Public() {
      return Public.get();
    }

    @Override
    public R Package() {
      return Package.get();
    }

    @Override
    public R Smart() {
      return Smart.get();
    }
  }

  /**
   * None of the variant classes hold state, which lets the accessors below share one instance per
   * case.
   */
  private static final class Public extends DeriveVisibility {
    Public() {}

    @Override
    public <R> R match(final DeriveVisibility.Cases<R> cases) {
      return cases.Public();
    }
  }

  private static final class Package extends DeriveVisibility {
    Package() {}

    @Override
    public <R> R match(final DeriveVisibility.Cases<R> cases) {
      return cases.Package();
    }
  }

  private static final class Smart extends DeriveVisibility {
    Smart() {}

    @Override
    public <R> R match(final DeriveVisibility.Cases<R> cases) {
      return cases.Smart();
    }
  }

  /**
   * Wraps a supplier so the case is chosen on the first match and cached. Later matches delegate
   * to the cached value without taking the lock.
   */
  private static final class Lazy extends DeriveVisibility {
    private final Object lock = new Object();
    private Supplier<DeriveVisibility> expression;
    private volatile DeriveVisibility evaluation;

    Lazy(final Supplier<DeriveVisibility> deriveVisibility) {
      this.expression = deriveVisibility;
    }

    // Double-checked locking; the supplier is released once evaluated.
    private DeriveVisibility eval() {
      DeriveVisibility _evaluation = this.evaluation;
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
    public <R> R match(final DeriveVisibility.Cases<R> cases) {
      return eval().match(cases);
    }
  }

  /**
   * These static fields share names with the nested classes. In the accessors, new Public()
   * resolves to the class and DeriveVisibilities.Public to this field.
   */
  private static DeriveVisibility Public;

  /**
   * Returns the cached instance, creating it on the first call while the field is still null.
   */
  public static DeriveVisibility Public() {
    DeriveVisibility _Public = DeriveVisibilities.Public;
    if(null == _Public) {
      DeriveVisibilities.Public = _Public = new Public();
    }
    return _Public;
  }

  private static DeriveVisibility Package;

  public static DeriveVisibility Package() {
    DeriveVisibility _Package = DeriveVisibilities.Package;
    if(null == _Package) {
      DeriveVisibilities.Package = _Package = new Package();
    }
    return _Package;
  }

  private static DeriveVisibility Smart;

  public static DeriveVisibility Smart() {
    DeriveVisibility _Smart = DeriveVisibilities.Smart;
    if(null == _Smart) {
      DeriveVisibilities.Smart = _Smart = new Smart();
    }
    return _Smart;
  }

  public static DeriveVisibility lazy(final Supplier<DeriveVisibility> deriveVisibility) {
    return new Lazy(deriveVisibility);
  }

  /**
   * Entry stage of the builder. Starting with Public keeps the chain total, while starting with
   * Package or Smart gives a partial builder whose earlier slots are null.
   */
  public static final class TotalMatchBuilderPublic {
    private TotalMatchBuilderPublic() { }

    public final <R> TotalMatchBuilderPackage<R> Public(final java.util.function.Supplier<R> Public) {
      return new TotalMatchBuilderPackage<>(Public);
    }

    /**
     * r is captured once, so every match of this case returns the same object.
     */
    public final <R> TotalMatchBuilderPackage<R> Public(final R r) {
      return Public(() -> r);
    }

    public final <R> PartialMatchBuilderSmart<R> Package(final java.util.function.Supplier<R> Package) {
      return new PartialMatchBuilderSmart<>(null, Package);
    }

    public final <R> PartialMatchBuilderSmart<R> Package(final R r) {
      return Package(() -> r);
    }

    public final <R> PartialMatchBuilder<R> Smart(final java.util.function.Supplier<R> Smart) {
      return new PartialMatchBuilder<>(null, null, Smart);
    }

    public final <R> PartialMatchBuilder<R> Smart(final R r) {
      return Smart(() -> r);
    }
  }

  private static final TotalMatchBuilderPublic totalMatchBuilderPublic = new TotalMatchBuilderPublic();

  public static TotalMatchBuilderPublic cases() {
    return DeriveVisibilities.totalMatchBuilderPublic;
  }

  /**
   * Null fields mark the cases the chain skipped. Only otherwise and otherwiseEmpty turn this
   * builder into a function.
   */
  public static class PartialMatchBuilder<R> {
    private final java.util.function.Supplier<R> Public;
    private final java.util.function.Supplier<R> Package;
    private final java.util.function.Supplier<R> Smart;

    private PartialMatchBuilder(final java.util.function.Supplier<R> Public, final java.util.function.Supplier<R> Package, final java.util.function.Supplier<R> Smart) {
      this.Public = Public;
      this.Package = Package;
      this.Smart = Smart;
    }

    /**
     * Example: cases().Smart(() -> "s").otherwise("x") maps Smart() to "s" and maps Public() or
     * Package() to "x". The fallback supplier runs again on each unmatched call.
     */
    public final java.util.function.Function<DeriveVisibility, R> otherwise(final Supplier<R> otherwise) {
      final DeriveVisibility.Cases<R> cases = cases((this.Public != null) ? this.Public : () -> otherwise.get(),
                                                    (this.Package != null) ? this.Package : () -> otherwise.get(),
                                                    (this.Smart != null) ? this.Smart : () -> otherwise.get());
      return matchee -> matchee.match(cases);
    }

    public final java.util.function.Function<DeriveVisibility, R> otherwise(final R r) {
      return otherwise(() -> r);
    }

    /**
     * A present handler that returns null makes Optional.of throw, so that match fails instead of
     * returning empty.
     */
    public final java.util.function.Function<DeriveVisibility, java.util.Optional<R>> otherwiseEmpty() {
      final DeriveVisibility.Cases<java.util.Optional<R>> cases = cases((this.Public != null) ? () -> Optional.of(this.Public.get()) : () -> Optional.empty(),
                                                                        (this.Package != null) ? () -> Optional.of(this.Package.get()) : () -> Optional.empty(),
                                                                        (this.Smart != null) ? () -> Optional.of(this.Smart.get()) : () -> Optional.empty());
      return matchee -> matchee.match(cases);
    }
  }

  public static class PartialMatchBuilderSmart<R> extends PartialMatchBuilder<R> {
    private PartialMatchBuilderSmart(final java.util.function.Supplier<R> Public, final java.util.function.Supplier<R> Package) {
      super(Public, Package, null);
    }

    public final PartialMatchBuilder<R> Smart(final java.util.function.Supplier<R> Smart) {
      return new PartialMatchBuilder<>(super.Public, super.Package, Smart);
    }

    public final PartialMatchBuilder<R> Smart(final R r) {
      return Smart(() -> r);
    }
  }

  /**
   * Last total stage. Public and Package are both set, so Smart completes a total function with no
   * fallback.
   */
  public static final class TotalMatchBuilderSmart<R> extends PartialMatchBuilder<R> {
    private TotalMatchBuilderSmart(final java.util.function.Supplier<R> Public, final java.util.function.Supplier<R> Package) {
      super(Public, Package, null);
    }

    public final java.util.function.Function<DeriveVisibility, R> Smart(final java.util.function.Supplier<R> Smart) {
      final DeriveVisibility.Cases<R> cases = cases(super.Public, super.Package, Smart);
      return matchee -> matchee.match(cases);
    }

    public final java.util.function.Function<DeriveVisibility, R> Smart(final R r) {
      return Smart(() -> r);
    }
  }

  /**
   * Holds only a Public handler. Adding Smart directly leaves the Package slot null, and the
   * result must then be finished with otherwise or otherwiseEmpty.
   */
  public static class PartialMatchBuilderPackage<R> extends PartialMatchBuilder<R> {
    private PartialMatchBuilderPackage(final java.util.function.Supplier<R> Public) {
      super(Public, null, null);
    }

    public final PartialMatchBuilderSmart<R> Package(final java.util.function.Supplier<R> Package) {
      return new PartialMatchBuilderSmart<>(super.Public, Package);
    }

    public final PartialMatchBuilderSmart<R> Package(final R r) {
      return Package(() -> r);
    }

    public final PartialMatchBuilder<R> Smart(final java.util.function.Supplier<R> Smart) {
      return new PartialMatchBuilder<>(super.Public, null, Smart);
    }

    public final PartialMatchBuilder<R> Smart(final R r) {
      return Smart(() -> r);
    }
  }

  /**
   * Second total stage. Supplying Package keeps the chain total, while supplying Smart instead
   * drops to a partial builder whose Package slot stays null.
   */
  public static final class TotalMatchBuilderPackage<R> extends PartialMatchBuilder<R> {
    private TotalMatchBuilderPackage(final java.util.function.Supplier<R> Public) {
      super(Public, null, null);
    }

    public final TotalMatchBuilderSmart<R> Package(final java.util.function.Supplier<R> Package) {
      return new TotalMatchBuilderSmart<>(super.Public, Package);
    }

    public final TotalMatchBuilderSmart<R> Package(final R r) {
      return Package(() -> r);
    }

    public final PartialMatchBuilder<R> Smart(final java.util.function.Supplier<R> Smart) {
      return new PartialMatchBuilder<>(super.Public, null, Smart);
    }

    public final PartialMatchBuilder<R> Smart(final R r) {
      return Smart(() -> r);
    }
  }
}
