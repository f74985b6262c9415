/*
 * Checks behaviour shared across the companion classes, using fixed lists with one value per case
 * so that each expected list lines up by index with its input. One helper maps a function over a
 * list, and another drives a lazy factory with counted suppliers. The tests cover full and partial
 * matchers, getters and mods on cases that lack a field, equality between lazy and direct values,
 * factory defaults, and the single instances of argument-less cases.
 */
package org.obleren.plugin;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.squareup.javapoet.ClassName;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.TypeElement;

import org.junit.jupiter.api.Test;
import org.obleren.processor.api.Bindings;
import org.obleren.processor.api.Derivator;
import org.obleren.processor.api.DerivatorSelection;
import org.obleren.processor.api.DerivatorSelections;
import org.obleren.processor.api.DeriveMessage;
import org.obleren.processor.api.DeriveMessages;
import org.obleren.processor.api.DeriveResult;
import org.obleren.processor.api.DeriveResults;
import org.obleren.processor.api.FreeVariable;
import org.obleren.processor.api.MessageLocalization;
import org.obleren.processor.api.MessageLocalizations;
import org.obleren.processor.api.TypeClassInstance;
import org.obleren.processor.api.TypeClassInstances;
import org.obleren.processor.api.model.DataConstruction;
import org.obleren.processor.api.model.DataConstructions;
import org.obleren.processor.api.model.DataConstructor;
import org.obleren.processor.api.model.DeriveVisibilities;
import org.obleren.processor.api.model.DeriveVisibility;
import org.obleren.processor.api.model.Expression;
import org.obleren.processor.api.model.MultipleConstructors;

/**
 * The rules that the companions' jobs rest on: lazy values, matchers, per-case getters and mods,
 * equality, defaults and shared values.
 */
class RulesTest {
  /**
   * Deprecated carries both Retention and Target, giving two distinct annotations and values for
   * the mods to swap in.
   */
  private final TypeElement deprecated = Jdk.type("java.lang.Deprecated");
  private final AnnotationMirror retention = Jdk.onDeprecated("Retention");
  private final AnnotationMirror target = Jdk.onDeprecated("Target");
  private final AnnotationValue retentionValue = retention.getElementValues().values().iterator().next();
  private final AnnotationValue targetValue = target.getElementValues().values().iterator().next();
  /**
   * One localization per case, in Cases order: element only, with annotation, with annotation
   * value.
   */
  private final List<MessageLocalization> localizations = asList(MessageLocalizations.onElement(deprecated),
      MessageLocalizations.onAnnotation(deprecated, retention),
      MessageLocalizations.onAnnotationValue(deprecated, retention, retentionValue));
  private final MultipleConstructors constructors = new MultipleConstructors() {};
  private final DataConstructor constructor = new DataConstructor() {};
  /**
   * One construction per case, in Cases order: multiple, one, none.
   */
  private final List<DataConstruction> constructions = asList(DataConstructions.multipleConstructors(constructors),
      DataConstructions.oneConstructor(constructor), DataConstructions.noConstructor());
  private final List<DeriveVisibility> visibilities = asList(DeriveVisibilities.Public(),
      DeriveVisibilities.Package(), DeriveVisibilities.Smart());
  /**
   * Built without localizations; defaultsOfTheDataClasses checks that its list is empty.
   */
  private final DeriveMessage failed = DeriveMessages.message("failed");
  /**
   * Error case first and result case second, so every DeriveResult expectation lists the error
   * outcome first.
   */
  private final List<DeriveResult<String>> results = asList(DeriveResults.error(failed), DeriveResults.result("done"));

  /**
   * Applies function to each value in order, so the output lines up by index with the input.
   */
  private static <T, R> List<R> each(Function<T, R> function, List<T> values) {
    return values.stream().map(function).collect(Collectors.toList());
  }

  /**
   * Lazy values: not evaluated on creation, evaluated once through a nested lazy value, and
   * evaluated again after a supplier that threw.
   */
  private static <T> void assertLazy(Function<Supplier<T>, T> lazy, T value, Function<T, ?> read) {
    AtomicInteger calls = new AtomicInteger();
    // The outer supplier returns another lazy value, so reading nested forces two suppliers.
    T nested = lazy.apply(() -> {
      calls.incrementAndGet();
      return lazy.apply(() -> {
        calls.incrementAndGet();
        return value;
      });
    });
    // Creating the lazy values must not run any supplier.
    assertEquals(0, calls.get());
    assertEquals(read.apply(value), read.apply(nested));
    assertEquals(read.apply(value), read.apply(nested));
    // Two reads, two runs: the outer and the inner supplier each ran once, so the second read
    // reused the stored value.
    assertEquals(2, calls.get());
    // The counter reaches 3 on this supplier's first run, which throws; later runs return value.
    T failing = lazy.apply(() -> {
      if (calls.incrementAndGet() == 3) {
        throw new IllegalStateException("first call fails");
      }
      return value;
    });
    assertThrows(IllegalStateException.class, () -> read.apply(failing));
    // Nothing was stored after the throw, so this read runs the supplier again as run 4 and
    // succeeds.
    assertEquals(read.apply(value), read.apply(failing));
    assertEquals(4, calls.get());
  }

  /**
   * Runs the lazy checks on Bindings, reading each value through getValue.
   */
  @Test
  void lazyValueEvaluatedInSynchronizedLoop() {
    assertLazy(Bindings::lazy, Bindings.binding(new FreeVariable() {}, new Expression() {}), Bindings::getValue);
  }

  /**
   * The same checks on DataConstructions, reading through getConstructor, which yields an
   * Optional.
   */
  @Test
  void lazyValueEvaluatedUnderLockObject() {
    assertLazy(DataConstructions::lazy, DataConstructions.oneConstructor(constructor), DataConstructions::getConstructor);
  }

  /**
   * Over [error(failed), result("done")], a full matcher gives ["failed", "done"]. A partial
   * matcher with otherwise_ fills the error case with "other". otherwiseEmpty wraps handled cases
   * in Optional and gives empty for the rest. The caseOf forms do the same for one value at a
   * time, and there otherwise takes a Supplier.
   */
  @Test
  void deriveResultMatchers() {
    assertEquals(asList("failed", "done"),
        each(DeriveResults.<String>cases().error(DeriveMessages::getText).result(done -> done), results));
    assertEquals(asList("other", "done"), each(DeriveResults.<String>cases().result(done -> done).otherwise_("other"), results));
    assertEquals(asList(Optional.of("error"), Optional.empty()),
        each(DeriveResults.<String>cases().error_("error").otherwiseEmpty(), results));
    assertEquals(asList("failed", "done"),
        each(result -> DeriveResults.caseOf(result).error(DeriveMessages::getText).result(done -> done), results));
    assertEquals(asList("other", "done"),
        each(result -> DeriveResults.caseOf(result).result(done -> done).otherwise(() -> "other"), results));
    assertEquals(asList(Optional.empty(), Optional.of("done")),
        each(result -> DeriveResults.caseOf(result).result(done -> done).otherwiseEmpty(), results));
  }

  /**
   * A partial matcher handling only onAnnotation gives "other" for the first and third entries.
   * Here the case methods and otherwise take plain values without an underscore. otherwiseEmpty
   * leaves the unhandled annotation case empty.
   */
  @Test
  void messageLocalizationMatchers() {
    assertEquals(asList("element", "annotation", "value"), each(MessageLocalizations.cases()
        .onElement(e -> "element").onAnnotation((e, a) -> "annotation").onAnnotationValue((e, a, v) -> "value"), localizations));
    assertEquals(asList("other", "annotation", "other"),
        each(MessageLocalizations.cases().onAnnotation("annotation").otherwise("other"), localizations));
    assertEquals(asList(Optional.of("element"), Optional.empty(), Optional.of("value")),
        each(MessageLocalizations.cases().onElement("element").onAnnotationValue("value").otherwiseEmpty(), localizations));
  }

  /**
   * The full matcher takes a Supplier for the argument-less noConstructor case, while the partial
   * matchers take plain values. Only the middle entry has one constructor, so the second check
   * gives other, one, other.
   */
  @Test
  void dataConstructionMatchers() {
    assertEquals(asList("multiple", "one", "none"), each(DataConstructions.cases()
        .multipleConstructors(c -> "multiple").oneConstructor(c -> "one").noConstructor(() -> "none"), constructions));
    assertEquals(asList("other", "one", "other"),
        each(DataConstructions.cases().oneConstructor("one").otherwise("other"), constructions));
    assertEquals(asList(Optional.of("multiple"), Optional.empty(), Optional.of("none")),
        each(DataConstructions.cases().multipleConstructors("multiple").noConstructor("none").otherwiseEmpty(), constructions));
  }

  /**
   * Package matches only the middle entry; with Public and Smart handled, otherwiseEmpty leaves
   * Package empty.
   */
  @Test
  void deriveVisibilityMatchers() {
    assertEquals(asList("other", "package", "other"),
        each(DeriveVisibilities.cases().Package("package").otherwise("other"), visibilities));
    assertEquals(asList(Optional.of("public"), Optional.empty(), Optional.of("smart")),
        each(DeriveVisibilities.cases().Public("public").Smart("smart").otherwiseEmpty(), visibilities));
  }

  /**
   * Fields missing from some cases read as Optional: the annotation exists in the last two cases
   * and the annotation value only in the last. A mod leaves a case without its field unchanged and
   * never changes a value's case. setElement reaches every entry because each case has an element.
   * The parts matcher lists each result's case name and fields, so both are compared.
   */
  @Test
  void messageLocalizationGettersAndModsKeepTheCase() {
    assertEquals(asList(Optional.empty(), Optional.of(retention), Optional.of(retention)),
        each(MessageLocalizations::getAnnotation, localizations));
    assertEquals(asList(Optional.empty(), Optional.empty(), Optional.of(retentionValue)),
        each(MessageLocalizations::getAnnotationValue, localizations));
    Function<MessageLocalization, List<Object>> parts = MessageLocalizations.cases()
        .<List<Object>>onElement(e -> asList("element", e)).onAnnotation((e, a) -> asList("annotation", e, a))
        .onAnnotationValue((e, a, v) -> asList("value", e, a, v));
    assertEquals(asList(asList("element", deprecated), asList("annotation", deprecated, target),
        asList("value", deprecated, target, retentionValue)),
        each(parts.compose(MessageLocalizations.modAnnotation(a -> target)), localizations));
    assertEquals(asList(asList("element", deprecated), asList("annotation", deprecated, retention),
        asList("value", deprecated, retention, targetValue)),
        each(parts.compose(MessageLocalizations.modAnnotationValue(v -> targetValue)), localizations));
    TypeElement string = Jdk.type("java.lang.String");
    assertEquals(asList(asList("element", string), asList("annotation", string, retention),
        asList("value", string, retention, retentionValue)),
        each(parts.compose(MessageLocalizations.setElement(string)), localizations));
  }

  /**
   * getConstructors is present only for the multiple case and getConstructor only for the one
   * case. modConstructors and setConstructor each change only their own case, and the none case
   * comes through as ["none"].
   */
  @Test
  void dataConstructionGettersAndModsKeepTheCase() {
    assertEquals(asList(Optional.of(constructors), Optional.empty(), Optional.empty()),
        each(DataConstructions::getConstructors, constructions));
    assertEquals(asList(Optional.empty(), Optional.of(constructor), Optional.empty()),
        each(DataConstructions::getConstructor, constructions));
    Function<DataConstruction, List<Object>> parts = DataConstructions.cases()
        .<List<Object>>multipleConstructors(c -> asList("multiple", c)).oneConstructor(c -> asList("one", c))
        .noConstructor(() -> asList("none"));
    MultipleConstructors otherConstructors = new MultipleConstructors() {};
    assertEquals(asList(asList("multiple", otherConstructors), asList("one", constructor), asList("none")),
        each(parts.compose(DataConstructions.modConstructors(c -> otherConstructors)), constructions));
    DataConstructor otherConstructor = new DataConstructor() {};
    assertEquals(asList(asList("multiple", constructors), asList("one", otherConstructor), asList("none")),
        each(parts.compose(DataConstructions.setConstructor(otherConstructor)), constructions));
  }

  /**
   * modError swaps the error for changed and leaves "done" alone. modResult with String::length
   * turns the results into Integer, so "done" becomes 4 while the error case keeps failed.
   */
  @Test
  void deriveResultModsKeepTheCase() {
    DeriveMessage changed = DeriveMessages.message("changed");
    List<DeriveResult<String>> errorChanged = each(DeriveResults.modError(error -> changed), results);
    assertEquals(asList(Optional.of(changed), Optional.empty()), each(DeriveResults::getError, errorChanged));
    assertEquals(asList(Optional.empty(), Optional.of("done")), each(DeriveResults::getResult, errorChanged));
    List<DeriveResult<Integer>> resultChanged = each(DeriveResults.modResult(String::length), results);
    assertEquals(asList(Optional.of(failed), Optional.empty()), each(DeriveResults::getError, resultChanged));
    assertEquals(asList(Optional.empty(), Optional.of(4)), each(DeriveResults::getResult, resultChanged));
  }

  /**
   * Equality is by value: two instances built from the same names are equal and have equal hash
   * codes. A lazy instance equals a direct one in both directions and matches its hash code and
   * toString. Swapping the two names gives an unequal value, so field order counts.
   */
  @Test
  void typeClassInstanceEquality() {
    ClassName eq = ClassName.get("com.example", "Eq");
    ClassName list = ClassName.get(List.class);
    TypeClassInstance instance = TypeClassInstances.instance(eq, list);
    TypeClassInstance same = TypeClassInstances.instance(eq, list);
    TypeClassInstance lazy = TypeClassInstances.lazy(() -> TypeClassInstances.instance(eq, list));
    assertEquals(instance, same);
    assertEquals(instance.hashCode(), same.hashCode());
    assertEquals(instance, lazy);
    assertEquals(lazy, instance);
    assertEquals(instance.hashCode(), lazy.hashCode());
    assertNotEquals(instance, TypeClassInstances.instance(eq, ClassName.get(Optional.class)));
    assertNotEquals(instance, TypeClassInstances.instance(list, eq));
    assertEquals("instance(com.example.Eq, java.util.List)", lazy.toString());
  }

  /**
   * The two-argument selection leaves the selector empty. message(text) starts with an empty
   * localization list, and message with one localization wraps it in a one-element list.
   */
  @Test
  void defaultsOfTheDataClasses() {
    Derivator derivator = new Derivator() {};
    DerivatorSelection selection = DerivatorSelections.selection(ClassName.get(String.class), derivator);
    assertEquals(Optional.empty(), DerivatorSelections.getSelector(selection));
    assertSame(derivator, DerivatorSelections.getDerivator(selection));
    assertEquals("failed", DeriveMessages.getText(failed));
    assertEquals(emptyList(), DeriveMessages.getLocalizations(failed));
    DeriveMessage located = DeriveMessages.message("located", localizations.get(1));
    assertEquals("located", DeriveMessages.getText(located));
    assertEquals(singletonList(localizations.get(1)), DeriveMessages.getLocalizations(located));
  }

  /**
   * Each argument-less case factory returns the same instance on every call, which is why
   * assertSame can compare such values.
   */
  @Test
  void sharedValues() {
    assertSame(DataConstructions.noConstructor(), DataConstructions.noConstructor());
    assertSame(DeriveVisibilities.Public(), DeriveVisibilities.Public());
    assertSame(DeriveVisibilities.Package(), DeriveVisibilities.Package());
    assertSame(DeriveVisibilities.Smart(), DeriveVisibilities.Smart());
  }
}
