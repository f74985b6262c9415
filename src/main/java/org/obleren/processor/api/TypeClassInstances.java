/*
 * Builds, reads and rebuilds TypeClassInstance values, each a pair of JavaPoet class names for a
 * type class and a type constructor. Values are eager Instance objects or Lazy wrappers forced on
 * first use. Every getter, setter and modifier goes through the instance BiFunction. Equality,
 * hash code and text are defined on Instance, and Lazy forwards all three to its resolved value.
 */
package org.obleren.processor.api;

import com.squareup.javapoet.ClassName;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

public final class TypeClassInstances {
  private TypeClassInstances() {
  }

  /**
   * Stores both names as given; equals and hashCode later dereference them, so null names fail
   * there.
   */
  public static TypeClassInstance instance(ClassName typeClass, ClassName typeConstructor) {
    return new Instance(typeClass, typeConstructor);
  }

  public static TypeClassInstance lazy(Supplier<TypeClassInstance> typeClassInstance) {
    return new Lazy(typeClassInstance);
  }

  public static TypeClassInstances.CasesMatchers.TotalMatcher_Instance cases() {
    return CasesMatchers.totalMatcher_Instance;
  }

  /**
   * Each getter passes a BiFunction that returns one name, which forces a lazy value.
   */
  public static ClassName getTypeClass(TypeClassInstance typeClassInstance) {
    return typeClassInstance.instance((typeClass, _typeConstructor) -> {
      return typeClass;
    });
  }

  public static ClassName getTypeConstructor(TypeClassInstance typeClassInstance) {
    return typeClassInstance.instance((_typeClass, typeConstructor) -> {
      return typeConstructor;
    });
  }

  /**
   * Setter as a modifier with a constant function; for example, setTypeClass(c).apply(i) gives a
   * new instance with class c and i's type constructor.
   */
  public static Function<TypeClassInstance, TypeClassInstance> setTypeClass(
      ClassName newTypeClass) {
    return TypeClassInstances.modTypeClass(__ -> {
      return newTypeClass;
    });
  }

  public static Function<TypeClassInstance, TypeClassInstance> modTypeClass(
      Function<ClassName, ClassName> typeClassMod) {
    // Rebuilds through instance, so the result is always an eager Instance.
    return typeClassInstance -> typeClassInstance.instance((typeClass, typeConstructor) -> {
      return TypeClassInstances.instance(typeClassMod.apply(typeClass), typeConstructor);
    });
  }

  public static Function<TypeClassInstance, TypeClassInstance> setTypeConstructor(
      ClassName newTypeConstructor) {
    return TypeClassInstances.modTypeConstructor(__ -> {
      return newTypeConstructor;
    });
  }

  public static Function<TypeClassInstance, TypeClassInstance> modTypeConstructor(
      Function<ClassName, ClassName> typeConstructorMod) {
    return typeClassInstance -> typeClassInstance.instance((typeClass, typeConstructor) -> {
      return TypeClassInstances.instance(typeClass, typeConstructorMod.apply(typeConstructor));
    });
  }

  private static final class Instance extends TypeClassInstance {
    private final ClassName typeClass;

    private final ClassName typeConstructor;

    Instance(ClassName typeClass, ClassName typeConstructor) {
      this.typeClass = typeClass;
      this.typeConstructor = typeConstructor;
    }

    @Override
    public <X> X instance(BiFunction<ClassName, ClassName, X> instance) {
      return instance.apply(typeClass, typeConstructor);
    }

    @Override
    public boolean equals(Object obj) {
      // Accepts any TypeClassInstance, including a Lazy, by reading its two names through
      // instance. A lazy argument is forced, so an Instance and a Lazy resolving to the same names
      // compare equal in both directions.
      return obj instanceof TypeClassInstance && ((TypeClassInstance)obj).instance((typeClass,
          typeConstructor) -> {
        return this.typeClass.equals(typeClass) && this.typeConstructor.equals(typeConstructor);
      });
    }

    @Override
    public int hashCode() {
      // Combines the two hashes with multiplier 23; for example, hashes 1 and 2 give (23 + 1) * 23
      // + 2 = 554. Equal pairs give equal hashes, matching equals.
      return (23 + typeClass.hashCode()) * 23 + typeConstructor.hashCode();
    }

    @Override
    public String toString() {
      // Yields text of the form instance(A, B) from the two names' toString.
      return "instance(" + typeClass + ", " + typeConstructor + ")";
    }
  }

  private static final class Lazy extends TypeClassInstance {
    /**
     * Volatile so that after it is cleared, the plain evaluation field set before it is visible
     * without the lock.
     */
    private volatile Supplier<TypeClassInstance> expression;

    private TypeClassInstance evaluation;

    Lazy(Supplier<TypeClassInstance> typeClassInstance) {
      expression = typeClassInstance;
    }

    /**
     * Synchronized so concurrent first uses run the supplier once. A supplier returning another
     * Lazy is unwrapped in the loop by reading that one's expression, or its stored evaluation if
     * it was already forced.
     */
    private synchronized TypeClassInstance _evaluate() {
      Lazy lazy = this;
      for (;;) {
        Supplier<TypeClassInstance> expr = lazy.expression;
        if (expr == null) {
          evaluation = lazy.evaluation;
          break;
        }
        TypeClassInstance eval = expr.get();
        if (eval instanceof Lazy) {
          lazy = (Lazy)eval;
        } else {
          evaluation = eval;
          break;
        }
      }
      // Set after evaluation, so the volatile write publishes the forced value.
      expression = null;
      return evaluation;
    }

    @Override
    public <X> X instance(BiFunction<ClassName, ClassName, X> instance) {
      return (expression == null ? evaluation : _evaluate()).instance(instance);
    }

    @Override
    public boolean equals(Object obj) {
      // Forces and forwards, so a Lazy equals whatever its resolved Instance equals.
      return (expression == null ? evaluation : _evaluate()).equals(obj);
    }

    @Override
    public int hashCode() {
      // Forwarding keeps the hash identical to the resolved Instance, which equals requires.
      return (expression == null ? evaluation : _evaluate()).hashCode();
    }

    @Override
    public String toString() {
      return (expression == null ? evaluation : _evaluate()).toString();
    }
  }

  public static class CasesMatchers {
    private CasesMatchers() {
    }

    private static final TotalMatcher_Instance totalMatcher_Instance = new TotalMatcher_Instance();

    public static final class TotalMatcher_Instance {
      TotalMatcher_Instance() {
      }

      public final <X> Function<TypeClassInstance, X> instance(
          BiFunction<ClassName, ClassName, X> instance) {
        // Defers the call to instance until the returned function is applied.
        return typeClassInstance -> typeClassInstance.instance(instance);
      }

      /**
       * Returns x for every value, ignoring both names; applying it still forces a lazy value.
       */
      public final <X> Function<TypeClassInstance, X> instance_(X x) {
        return instance((typeClass, typeConstructor) -> x);
      }
    }
  }
}
