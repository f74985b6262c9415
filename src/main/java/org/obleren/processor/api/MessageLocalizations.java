/*
 * Models where a diagnostic message points in annotation-processing code as a closed set of three
 * variants: an element alone, an element with one of its annotations, or an element, annotation
 * and one value of that annotation. Factory methods build the variants, plus a lazy one that
 * defers building until first use. Code reads a variant through match with a Cases visitor, made
 * from lambdas by cases(...) or by a fluent builder chain that yields a reusable function. Static
 * helpers on top of match extract or replace each component while keeping the variant kind.
 */
package org.obleren.processor.api;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;

/**
 * Static-only holder: the private constructor blocks instances, and every variant class is
 * private, so callers reach the variants only through the factory methods here.
 */
public final class MessageLocalizations {

  /**
   * Handler for the element-plus-annotation variant, so a case can be given as a two-argument
   * lambda.
   */
  public interface OnAnnotationMapper<R> {
    R onAnnotation(Element element, AnnotationMirror annotation);
  }

  /**
   * Handler for the three-component variant, so a case can be given as a three-argument lambda.
   */
  public interface OnAnnotationValueMapper<R> {
    R onAnnotationValue(Element element, AnnotationMirror annotation, AnnotationValue annotationValue);
  }

  /**
   * The element-stage builder holds no state, so one shared instance serves every call to cases().
   */
  private static final TotalMatchBuilderOnElement totalMatchBuilderOnElement = new TotalMatchBuilderOnElement();
  /**
   * Each variant carries an element, so this getter answers for all three without needing a
   * default.
   */
  private static final MessageLocalization.Cases<Element> elementGetter = cases(e -> e, (e, a) -> e, (e, a, ap) -> e);
  /**
   * Only the element-alone variant lacks an annotation, so it alone maps to empty.
   */
  private static final MessageLocalization.Cases<Optional<AnnotationMirror>> annotationGetter = cases(__ -> Optional.<AnnotationMirror>empty(), (e, a) -> Optional.of(a), (e, a, ap) -> Optional.of(a));
  /**
   * Only the three-component variant carries a value; the other two map to empty.
   */
  private static final MessageLocalization.Cases<Optional<AnnotationValue>> annotationValueGetter = cases(__ -> Optional.<AnnotationValue>empty(), (e, a) -> Optional.<AnnotationValue>empty(), (e, a, ap) -> Optional.of(ap));

  private MessageLocalizations() {}

  /**
   * Adapts three separate lambdas to the Cases interface, so match on a variant calls exactly the
   * lambda for that variant.
   */
  private static final class LambdaCases<R>
      implements MessageLocalization.Cases<R>  {
    private final Function<Element, R> onElement;
    private final OnAnnotationMapper<R> onAnnotation;
    private final OnAnnotationValueMapper<R> onAnnotationValue;

    LambdaCases(Function<Element, R> onElement, OnAnnotationMapper<R> onAnnotation, OnAnnotationValueMapper<R> onAnnotationValue) {
      this.onElement = onElement;
      this.onAnnotation = onAnnotation;
      this.onAnnotationValue = onAnnotationValue;
    }

    @Override
    public R onElement(Element element) {
      return onElement.apply(element);
    }

    @Override
    public R onAnnotation(Element element, AnnotationMirror annotation) {
      return onAnnotation.onAnnotation(element, annotation);
    }

    @Override
    public R onAnnotationValue(Element element, AnnotationMirror annotation, AnnotationValue annotationValue) {
      return onAnnotationValue.onAnnotationValue(element, annotation, annotationValue);
    }
  }

  /**
   * Constructs a {@link MessageLocalization.Cases} from the given delegates.
   *
   * @param onElement Invoked for an on-element {@code MessageLocalization}.
   * @param onAnnotation Invoked for an on-annotation {@code MessageLocalization}.
   * @param onAnnotationValue Invoked for an on-annotation-value {@code MessageLocalization}.
   * @param <R> The return type of the delegates.
   * @return A {@code Cases} which delegates all its invocations to {@code onElement},
   * {@code onAnnotation}, or {@code onAnnotationValue} depending on the instance.
   */
  public static <R> MessageLocalization.Cases<R> cases(Function<Element, R> onElement, OnAnnotationMapper<R> onAnnotation, OnAnnotationValueMapper<R> onAnnotationValue) {
    return new LambdaCases<>(onElement, onAnnotation, onAnnotationValue);
  }

  private static final class OnElement
      extends MessageLocalization  {
    private final Element element;


    OnElement(Element element) {
      this.element = element;
    }

    @Override public <R> R match(MessageLocalization.Cases<R> cases) {
      return cases.onElement(element);
    }
  }

  private static final class OnAnnotation
      extends MessageLocalization  {
    private final Element element;
    private final AnnotationMirror annotation;


    OnAnnotation(Element element, AnnotationMirror annotation) {
      this.element = element;
      this.annotation = annotation;
    }

    @Override public <R> R match(MessageLocalization.Cases<R> cases) {
      return cases.onAnnotation(element, annotation);
    }
  }

  private static final class OnAnnotationValue
      extends MessageLocalization  {
    private final Element element;
    private final AnnotationMirror annotation;
    private final AnnotationValue annotationValue;


    OnAnnotationValue(Element element, AnnotationMirror annotation, AnnotationValue annotationValue) {
      this.element = element;
      this.annotation = annotation;
      this.annotationValue = annotationValue;
    }

    @Override public <R> R match(MessageLocalization.Cases<R> cases) {
      return cases.onAnnotationValue(element, annotation, annotationValue);
    }
  }

  /**
   * Constructs an on-element {@link MessageLocalization} object.
   *
   * @param element A {@link Element} object.
   * @return A new on-element {@link MessageLocalization} object.
   */
  public static MessageLocalization onElement(Element element) {
    return new OnElement(element);
  }

  /**
   * Constructs an on-annotation {@link MessageLocalization} object.
   *
   * @param element A {@link Element} object.
   * @param annotation A {@link AnnotationMirror} object.
   * @return A new on-annotation {@link MessageLocalization} object.
   */
  public static MessageLocalization onAnnotation(Element element, AnnotationMirror annotation) {
    return new OnAnnotation(element, annotation);
  }

  /**
   * Constructs an on-annotation-value {@link MessageLocalization} object.
   *
   * @param element A {@link Element} object.
   * @param annotation A {@link AnnotationMirror} object.
   * @param annotationValue A {@link AnnotationValue} object.
   * @return A new on-annotation-value {@link MessageLocalization} object.
   */
  public static MessageLocalization onAnnotationValue(Element element, AnnotationMirror annotation, AnnotationValue annotationValue) {
    return new OnAnnotationValue(element, annotation, annotationValue);
  }

  /**
   * Wraps a supplier and runs it on the first match rather than at construction, then reuses the
   * result for every later match.
   */
  private static final class Lazy
      extends MessageLocalization  {
    private final Object lock = new Object();
    /**
     * Set to null once the supplier has produced a value, so the wrapper stops holding whatever
     * the supplier captured.
     */
    private Supplier<MessageLocalization> expression;
    /**
     * Stays null until the supplier has run; the supplier should not return null, or the match that
     * runs it fails on the null value and every later one on the cleared supplier.
     */
    private volatile MessageLocalization evaluation;

    Lazy(Supplier<MessageLocalization> messageLocalization) {
      this.expression = messageLocalization;
    }

    /**
     * Double-checked locking: the volatile read skips the lock once a value is set, and the second
     * read inside the lock stops two racing threads from both running the supplier. If the
     * supplier throws, the field stays null and the supplier is kept, so the next match tries
     * again.
     */
    private MessageLocalization eval() {
      MessageLocalization _evaluation = evaluation;
      if (_evaluation == null){
        synchronized (lock) {
          _evaluation = evaluation;
          if (_evaluation == null){
            evaluation = _evaluation = expression.get();
            expression = null;
          }
        }
      }
      return _evaluation;
    }

    @Override public <R> R match(MessageLocalization.Cases<R> cases) {
      // Cases never see the Lazy wrapper itself, only the variant the supplier produced, so it
      // behaves as that variant.
      return eval().match(cases);
    }
  }

  /**
   * Constructs a lazily evaluated {@link MessageLocalization} object.
   *
   * @param messageLocalization A {@link Supplier} of the {@link MessageLocalization} object.
   * @return A new lazy {@link MessageLocalization} object.
   */
  public static MessageLocalization lazy(Supplier<MessageLocalization> messageLocalization) {
    return new Lazy(messageLocalization);
  }

  /**
   * Starts a builder chain whose steps follow the fixed order element, annotation, annotation
   * value. Giving all three in order ends with a total function; skipping a step leads to a
   * partial builder that must be closed with otherwise or otherwiseEmpty.
   */
  public static TotalMatchBuilderOnElement cases() {
    return totalMatchBuilderOnElement;
  }

  public static final class TotalMatchBuilderOnElement {

    private TotalMatchBuilderOnElement() { }

    public final <R> TotalMatchBuilderOnAnnotation<R> onElement(Function<Element, R> onElement) {
      return new TotalMatchBuilderOnAnnotation<>(onElement);
    }
    /**
     * The constant overloads wrap the value in a lambda that ignores its arguments, so every match
     * in that case returns the same object.
     */
    public final <R> TotalMatchBuilderOnAnnotation<R> onElement(R r) {
      return onElement(e -> r);
    }
    /**
     * Starting at the annotation step leaves the element handler null, so the chain can only end
     * through the partial builder's defaults.
     */
    public final <R> PartialMatchBuilderOnAnnotationValue<R> onAnnotation(OnAnnotationMapper<R> onAnnotation) {
      return new PartialMatchBuilderOnAnnotationValue<>(null, onAnnotation);
    }
    public final <R> PartialMatchBuilderOnAnnotationValue<R> onAnnotation(R r) {
      return onAnnotation((e, a) -> r);
    }
    public final <R> PartialMatchBuilder<R> onAnnotationValue(OnAnnotationValueMapper<R> onAnnotationValue) {
      return new PartialMatchBuilder<>(null, null, onAnnotationValue);
    }
    public final <R> PartialMatchBuilder<R> onAnnotationValue(R r) {
      return onAnnotationValue((e, a, ap) -> r);
    }
  }

  /**
   * Element handler already set; giving an annotation handler keeps the total path, while jumping
   * to the annotation-value step leaves the annotation handler null and falls back to the partial
   * path.
   */
  public static final class TotalMatchBuilderOnAnnotation<R> extends PartialMatchBuilder<R> {
    private TotalMatchBuilderOnAnnotation(Function<Element, R> onElement) {
      super(onElement, null, null);
    }
    public final TotalMatchBuilderOnAnnotationValue<R> onAnnotation(OnAnnotationMapper<R> onAnnotation) {
      return new TotalMatchBuilderOnAnnotationValue<>(super.onElement, onAnnotation);
    }
    public final TotalMatchBuilderOnAnnotationValue<R> onAnnotation(R r) {
      return onAnnotation((e, a)->r);
    }
    public final PartialMatchBuilder<R> onAnnotationValue(OnAnnotationValueMapper<R> onAnnotationValue) {
      return new PartialMatchBuilder<>(super.onElement, null, onAnnotationValue);
    }
    public final PartialMatchBuilder<R> onAnnotationValue(R r) {
      return onAnnotationValue((e, a, ap)-> r);
    }
  }

  /**
   * Last step of the total path: all three handlers are known, so it returns a finished function
   * and needs no default.
   */
  public static final class TotalMatchBuilderOnAnnotationValue<R> extends PartialMatchBuilder<R> {
    private TotalMatchBuilderOnAnnotationValue(Function<Element, R> onElement, OnAnnotationMapper<R> onAnnotation) {
      super(onElement, onAnnotation, null);
    }
    public final Function<MessageLocalization, R> onAnnotationValue(OnAnnotationValueMapper<R> onAnnotationValue) {
      // The Cases object is built once here and captured, so the returned function reuses it for
      // every message it is applied to.
      MessageLocalization.Cases<R> cases = MessageLocalizations.cases(super.onElement, super.onAnnotation, onAnnotationValue);
      return m -> m.match(cases);
    }
    public final Function<MessageLocalization, R> onAnnotationValue(R r) {
      return onAnnotationValue((e, a, ap)-> r);
    }
  }

  public static class PartialMatchBuilderOnAnnotation<R> extends PartialMatchBuilder<R> {
    private PartialMatchBuilderOnAnnotation(Function<Element, R> onElement) {
      super(onElement, null, null);
    }
    public final PartialMatchBuilderOnAnnotationValue<R> onAnnotation(OnAnnotationMapper<R> onAnnotation) {
      return new PartialMatchBuilderOnAnnotationValue<>(super.onElement, onAnnotation);
    }
    public final PartialMatchBuilderOnAnnotationValue<R> onAnnotation(R r) {
      return onAnnotation((e, a)->r);
    }
    public final PartialMatchBuilder<R> onAnnotationValue(OnAnnotationValueMapper<R> onAnnotationValue) {
      return new PartialMatchBuilder<>(super.onElement, null, onAnnotationValue);
    }
    public final PartialMatchBuilder<R> onAnnotationValue(R r) {
      return onAnnotationValue((e, a, ap)-> r);
    }
  }

  public static class PartialMatchBuilderOnAnnotationValue<R> extends PartialMatchBuilder<R> {
    private PartialMatchBuilderOnAnnotationValue(Function<Element, R> onElement, OnAnnotationMapper<R> onAnnotation) {
      super(onElement, onAnnotation, null);
    }
    public final PartialMatchBuilder<R> onAnnotationValue(OnAnnotationValueMapper<R> onAnnotationValue) {
      return new PartialMatchBuilder<>(super.onElement, super.onAnnotation, onAnnotationValue);
    }
    public final PartialMatchBuilder<R> onAnnotationValue(R r) {
      return onAnnotationValue((e, a, ap)-> r);
    }
  }

  /**
   * A null handler field means that case was not given; the terminal methods fill each such gap
   * before any matching happens.
   */
  public static class PartialMatchBuilder<R> {
    private final Function<Element, R> onElement;
    private final OnAnnotationMapper<R> onAnnotation;
    private final OnAnnotationValueMapper<R> onAnnotationValue;

    private PartialMatchBuilder(Function<Element, R> onElement, OnAnnotationMapper<R> onAnnotation, OnAnnotationValueMapper<R> onAnnotationValue) {
      this.onElement = onElement;
      this.onAnnotation = onAnnotation;
      this.onAnnotationValue = onAnnotationValue;
    }

    /**
     * Each missing case becomes a call to the supplier, which runs on every such match rather than
     * once. Example: cases().onAnnotation(x).otherwise(() -> y) gives y for an element-alone
     * value, x for an element-with-annotation value, and y for a three-component value.
     */
    public final Function<MessageLocalization, R> otherwise(Supplier<R> otherwise) {
      MessageLocalization.Cases<R> cases = MessageLocalizations.cases(
          onElement != null ? onElement : __ -> otherwise.get(),
          onAnnotation != null ? onAnnotation : (e, a) -> otherwise.get(),
          onAnnotationValue != null ? onAnnotationValue : (e, a, ap) -> otherwise.get()
          );

      return m -> m.match(cases);
    }

    public final Function<MessageLocalization, R> otherwise(R r) {
      return otherwise(() -> r);
    }

    /**
     * Given handlers have their results wrapped with Optional.of, so a handler that returns null
     * makes the match throw NullPointerException; missing cases give empty.
     */
    public final Function<MessageLocalization, Optional<R>> otherwiseEmpty() {
      MessageLocalization.Cases<Optional<R>> cases = MessageLocalizations.cases(
          onElement != null ? e -> Optional.of(onElement.apply(e)) : __ -> Optional.empty(),
          onAnnotation != null ? (e, a) -> Optional.of(onAnnotation.onAnnotation(e, a)) : (e, a) -> Optional.empty(),
          onAnnotationValue != null ? (e, a, ap) -> Optional.of(onAnnotationValue.onAnnotationValue(e, a, ap)) : (e, a, ap) -> Optional.empty()
          );

      return m -> m.match(cases);
    }
  }

  /**
   * Replaces the element in any variant and keeps its annotation and value, so the variant kind
   * does not change.
   */
  public static Function<MessageLocalization, MessageLocalization> setElement(Element newElement) {
    return modElement(__ -> newElement);
  }

  /**
   * Applies the change to the element in every variant and builds a new instance of the same kind.
   * A lazy input is evaluated when the function is applied, because matching forces it.
   */
  public static Function<MessageLocalization, MessageLocalization> modElement(Function<Element, Element> elementMod) {
    MessageLocalization.Cases<MessageLocalization> cases = cases(elementMod.andThen(MessageLocalizations::onElement),
        (e, a) -> onAnnotation(elementMod.apply(e), a),
        (e, a, ap) -> onAnnotationValue(elementMod.apply(e), a, ap));
    return m -> m.match(cases);
  }

  public static Function<MessageLocalization, MessageLocalization> setAnnotation(AnnotationMirror newAnnotation) {
    return modAnnotation(__ -> newAnnotation);
  }

  /**
   * The element-alone variant has no annotation, so it is rebuilt unchanged; the other two get the
   * mapped annotation.
   */
  public static Function<MessageLocalization, MessageLocalization> modAnnotation(Function<AnnotationMirror, AnnotationMirror> annotationMod) {
    MessageLocalization.Cases<MessageLocalization> cases = cases(MessageLocalizations::onElement,
        (e, a) -> onAnnotation(e, annotationMod.apply(a)),
        (e, a, av) -> onAnnotationValue(e, annotationMod.apply(a), av));
    return m -> m.match(cases);
  }

  public static Function<MessageLocalization, MessageLocalization> setAnnotationValue(AnnotationValue newAnnotationValue) {
    return modAnnotationValue(__ -> newAnnotationValue);
  }

  /**
   * Only the three-component variant holds a value to map; the other two are rebuilt with the same
   * components.
   */
  public static Function<MessageLocalization, MessageLocalization> modAnnotationValue(Function<AnnotationValue, AnnotationValue> annotationValueMod) {
    MessageLocalization.Cases<MessageLocalization> cases = cases(MessageLocalizations::onElement,
        MessageLocalizations::onAnnotation,
        (e, a, av) -> onAnnotationValue(e, a, annotationValueMod.apply(av)));
    return m -> m.match(cases);
  }

  /**
   * Total for every variant; it returns whatever element the variant was built with, including
   * null.
   */
  public static Element getElement(MessageLocalization messageLocalization) {
    return messageLocalization.match(elementGetter);
  }

  /**
   * Empty for the element-alone variant; otherwise the stored annotation wrapped with Optional.of,
   * which throws if that annotation is null.
   */
  public static Optional<AnnotationMirror> getAnnotation(MessageLocalization messageLocalization) {
    return messageLocalization.match(annotationGetter);
  }

  /**
   * Present only for the three-component variant; as with the annotation getter, a null stored
   * value throws on wrapping.
   */
  public static Optional<AnnotationValue> getAnnotationValue(MessageLocalization messageLocalization) {
    return messageLocalization.match(annotationValueGetter);
  }
}
