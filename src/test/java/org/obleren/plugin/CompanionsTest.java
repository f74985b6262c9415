/*
 * Exercises each companion class against one data type. A factory builds a value, getters and a
 * cases() matcher read it back, and set or mod functions return a changed copy. Each test ends by
 * reading the first value again, so a change made in place would fail. Element and type fields
 * come from Jdk and are real compiler models of JDK classes. The empty abstract types get
 * anonymous subclasses, compared by identity with assertSame.
 */
package org.obleren.plugin;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.squareup.javapoet.ClassName;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.type.TypeVariable;

import org.junit.jupiter.api.Test;
import org.obleren.processor.api.Binding;
import org.obleren.processor.api.Bindings;
import org.obleren.processor.api.BoundExpression;
import org.obleren.processor.api.BoundExpressions;
import org.obleren.processor.api.DerivatorSelection;
import org.obleren.processor.api.DerivatorSelections;
import org.obleren.processor.api.Derivator;
import org.obleren.processor.api.DeriveMessage;
import org.obleren.processor.api.DeriveMessages;
import org.obleren.processor.api.DeriveResult;
import org.obleren.processor.api.DeriveResults;
import org.obleren.processor.api.FreeVariable;
import org.obleren.processor.api.MessageLocalization;
import org.obleren.processor.api.MessageLocalizations;
import org.obleren.processor.api.ObjectModel;
import org.obleren.processor.api.ObjectModels;
import org.obleren.processor.api.OptionModel;
import org.obleren.processor.api.OptionModels;
import org.obleren.processor.api.SamInterface;
import org.obleren.processor.api.SamInterfaces;
import org.obleren.processor.api.TypeClassInstance;
import org.obleren.processor.api.TypeClassInstances;
import org.obleren.processor.api.model.AlgebraicDataType;
import org.obleren.processor.api.model.AlgebraicDataTypes;
import org.obleren.processor.api.model.DataArgument;
import org.obleren.processor.api.model.DataArguments;
import org.obleren.processor.api.model.DataConstruction;
import org.obleren.processor.api.model.DataConstructions;
import org.obleren.processor.api.model.DataConstructor;
import org.obleren.processor.api.model.DataDeconstructor;
import org.obleren.processor.api.model.DataDeconstructors;
import org.obleren.processor.api.model.DeriveConfig;
import org.obleren.processor.api.model.DeriveVisibilities;
import org.obleren.processor.api.model.Expression;
import org.obleren.processor.api.model.MatchMethod;
import org.obleren.processor.api.model.TypeConstructor;

/**
 * One test a companion class: build a value, read it back, and change it, as a plug-in does.
 */
class CompanionsTest {
  /**
   * Anonymous subclasses give distinct objects, so assertSame shows which field a getter returned.
   */
  private final FreeVariable variable = new FreeVariable() {};
  private final Expression expression = new Expression() {};
  /**
   * Distinct from expression, so the effect of setValue can be told apart from the original.
   */
  private final Expression otherExpression = new Expression() {};
  /**
   * Element of java.lang.String, reused across tests as element, class model and field type.
   */
  private final TypeElement string = Jdk.type("java.lang.String");

  /**
   * setValue yields a binding with the new value and the same variable, while the original still
   * holds expression. cases() builds a function that, applied to the binding, receives the
   * variable and then the value.
   */
  @Test
  void bindings() {
    Binding binding = Bindings.binding(variable, expression);
    assertSame(variable, Bindings.getVariable(binding));
    assertSame(expression, Bindings.cases().binding((variable, value) -> value).apply(binding));
    Binding changed = Bindings.setValue(otherExpression).apply(binding);
    assertSame(variable, Bindings.getVariable(changed));
    assertSame(otherExpression, Bindings.getValue(changed));
    assertSame(expression, Bindings.getValue(binding));
  }

  /**
   * getFreeVariables hands back the very list passed in, as assertSame shows. modFreeVariables
   * maps the old list to a new one; here the new list repeats variable twice and both entries are
   * kept.
   */
  @Test
  void boundExpressions() {
    List<FreeVariable> variables = singletonList(variable);
    BoundExpression bound = BoundExpressions.expression(variables, expression);
    assertSame(variables, BoundExpressions.getFreeVariables(bound));
    assertSame(expression, BoundExpressions.cases().expression((free, e) -> e).apply(bound));
    BoundExpression changed = BoundExpressions.modFreeVariables(free -> asList(variable, variable)).apply(bound);
    assertEquals(asList(variable, variable), BoundExpressions.getFreeVariables(changed));
    assertSame(expression, BoundExpressions.getExpression(changed));
    assertSame(variables, BoundExpressions.getFreeVariables(bound));
  }

  /**
   * modSelector maps the Optional selector as a whole, so Optional.of("strings") becomes
   * Optional.of("STRINGS"). forClass and derivator carry over unchanged, and the original keeps
   * the lower-case selector. The matcher receives its arguments in Case order: class, selector,
   * derivator.
   */
  @Test
  void derivatorSelections() {
    ClassName forClass = ClassName.get(String.class);
    Derivator derivator = new Derivator() {};
    DerivatorSelection selection = DerivatorSelections.selection(forClass, Optional.of("strings"), derivator);
    assertEquals(forClass, DerivatorSelections.getForClass(selection));
    assertEquals(Optional.of("strings"), DerivatorSelections.getSelector(selection));
    assertSame(derivator, DerivatorSelections.cases().selection((c, s, d) -> d).apply(selection));
    DerivatorSelection changed = DerivatorSelections.modSelector(s -> s.map(String::toUpperCase)).apply(selection);
    assertEquals(Optional.of("STRINGS"), DerivatorSelections.getSelector(changed));
    assertEquals(forClass, DerivatorSelections.getForClass(changed));
    assertSame(derivator, DerivatorSelections.getDerivator(changed));
    assertEquals(Optional.of("strings"), DerivatorSelections.getSelector(selection));
  }

  /**
   * modText turns "no equals" into "no equals method". The localization list is passed on as the
   * same instance, and the original text stays "no equals".
   */
  @Test
  void deriveMessages() {
    List<MessageLocalization> localizations = singletonList(MessageLocalizations.onElement(string));
    DeriveMessage message = DeriveMessages.message("no equals", localizations);
    assertEquals("no equals", DeriveMessages.getText(message));
    assertSame(localizations, DeriveMessages.cases().message((text, l) -> l).apply(message));
    DeriveMessage changed = DeriveMessages.modText(text -> text + " method").apply(message);
    assertEquals("no equals method", DeriveMessages.getText(changed));
    assertSame(localizations, DeriveMessages.getLocalizations(changed));
    assertEquals("no equals", DeriveMessages.getText(message));
  }

  /**
   * A result case gives Optional.of for getResult and empty for getError. caseOf with error_ takes
   * a plain value for the error case, while for a result it runs the result function. modResult
   * with String::length turns a String result into an Integer one: "code" has four characters, so
   * the new result is 4.
   */
  @Test
  void deriveResults() {
    DeriveResult<String> result = DeriveResults.result("code");
    assertEquals(Optional.of("code"), DeriveResults.getResult(result));
    assertEquals(Optional.empty(), DeriveResults.getError(result));
    assertEquals("code", DeriveResults.caseOf(result).error_("error").result(code -> code));
    DeriveResult<Integer> changed = DeriveResults.<String, Integer>modResult(String::length).apply(result);
    assertEquals(Optional.of(4), DeriveResults.getResult(changed));
    assertEquals(Optional.of("code"), DeriveResults.getResult(result));
  }

  /**
   * Builds the annotation-value case from Retention on Deprecated and its first element value,
   * attached here to String's element. getElement returns the element directly, while the
   * annotation and value getters return Optional. setElement replaces only the element.
   */
  @Test
  void messageLocalizations() {
    AnnotationMirror retention = Jdk.onDeprecated("Retention");
    AnnotationValue value = retention.getElementValues().values().iterator().next();
    MessageLocalization localization = MessageLocalizations.onAnnotationValue(string, retention, value);
    assertSame(string, MessageLocalizations.getElement(localization));
    assertEquals(Optional.of(retention), MessageLocalizations.getAnnotation(localization));
    assertEquals(Optional.of(value), MessageLocalizations.getAnnotationValue(localization));
    TypeElement deprecated = Jdk.type("java.lang.Deprecated");
    MessageLocalization changed = MessageLocalizations.setElement(deprecated).apply(localization);
    assertSame(deprecated, MessageLocalizations.getElement(changed));
    assertEquals(Optional.of(value), MessageLocalizations.getAnnotationValue(changed));
    assertSame(string, MessageLocalizations.getElement(localization));
  }

  /**
   * ObjectModel exposes its parts through instance methods such as equalsMethod rather than static
   * getters. setToString swaps in Object's toString while equals stays String's, and the original
   * model keeps String's toString.
   */
  @Test
  void objectModels() {
    ExecutableElement equals = Jdk.method("java.lang.String", "equals");
    ExecutableElement hashCode = Jdk.method("java.lang.String", "hashCode");
    ExecutableElement toString = Jdk.method("java.lang.String", "toString");
    ObjectModel model = ObjectModels.ObjectModel(string, equals, hashCode, toString);
    assertSame(string, model.classModel());
    assertSame(equals, model.equalsMethod());
    assertSame(hashCode, model.hashCodeMethod());
    assertSame(toString, model.toStringMethod());
    assertSame(string, ObjectModels.cases().ObjectModel((c, e, h, t) -> c).apply(model));
    ExecutableElement objectToString = Jdk.method("java.lang.Object", "toString");
    ObjectModel changed = ObjectModels.setToString(objectToString).apply(model);
    assertSame(objectToString, changed.toStringMethod());
    assertSame(equals, changed.equalsMethod());
    assertSame(toString, model.toStringMethod());
  }

  /**
   * Optional.empty and Optional.of serve as the none and some constructors. modSomeConstructor
   * ignores the old method and returns ofNullable. The matcher then reads the none constructor
   * from the changed model to show that it was carried over.
   */
  @Test
  void optionModels() {
    TypeElement optional = Jdk.type("java.util.Optional");
    ExecutableElement empty = Jdk.method("java.util.Optional", "empty");
    ExecutableElement of = Jdk.method("java.util.Optional", "of");
    OptionModel model = OptionModels.optionModel(optional, empty, of);
    assertSame(optional, model.typeElement());
    assertSame(empty, model.noneConstructor());
    assertSame(of, model.someConstructor());
    ExecutableElement ofNullable = Jdk.method("java.util.Optional", "ofNullable");
    OptionModel changed = OptionModels.modSomeConstructor(some -> ofNullable).apply(model);
    assertSame(ofNullable, changed.someConstructor());
    assertSame(empty, OptionModels.cases().optionModel((t, none, some) -> none).apply(changed));
    assertSame(of, model.someConstructor());
  }

  /**
   * setSamClass swaps the class to Callable but leaves the method as Runnable.run; the value keeps
   * both as given, and the original still names Runnable.
   */
  @Test
  void samInterfaces() {
    TypeElement runnable = Jdk.type("java.lang.Runnable");
    ExecutableElement run = Jdk.method("java.lang.Runnable", "run");
    SamInterface sam = SamInterfaces.SamInterface(runnable, run);
    assertSame(runnable, sam.samClass());
    assertSame(run, sam.sam());
    assertSame(run, SamInterfaces.cases().SamInterface((c, m) -> m).apply(sam));
    TypeElement callable = Jdk.type("java.util.concurrent.Callable");
    SamInterface changed = SamInterfaces.setSamClass(callable).apply(sam);
    assertSame(callable, changed.samClass());
    assertSame(run, changed.sam());
    assertSame(runnable, sam.samClass());
  }

  /**
   * ClassName values are compared with assertEquals, not assertSame. The matcher's BiFunction gets
   * the type class first and the type constructor second, so (c, t) -> t yields List. Replacing
   * the type constructor with Optional keeps Eq as the type class.
   */
  @Test
  void typeClassInstances() {
    ClassName eq = ClassName.get("com.example", "Eq");
    ClassName list = ClassName.get(List.class);
    TypeClassInstance instance = TypeClassInstances.instance(eq, list);
    assertEquals(eq, TypeClassInstances.getTypeClass(instance));
    assertEquals(list, TypeClassInstances.cases().instance((c, t) -> t).apply(instance));
    ClassName optional = ClassName.get(Optional.class);
    TypeClassInstance changed = TypeClassInstances.setTypeConstructor(optional).apply(instance);
    assertEquals(optional, TypeClassInstances.getTypeConstructor(changed));
    assertEquals(eq, TypeClassInstances.getTypeClass(changed));
    assertEquals(list, TypeClassInstances.getTypeConstructor(instance));
  }

  /**
   * Starts from noConstructor and one String field named value, then sets a one-constructor case.
   * The other parts are passed on as the same objects. The final assertSame on noConstructor holds
   * because that case is one shared instance, as RulesTest.sharedValues checks.
   */
  @Test
  void algebraicDataTypes() {
    DeriveConfig config = new DeriveConfig() {};
    TypeConstructor typeConstructor = new TypeConstructor() {};
    MatchMethod matchMethod = new MatchMethod() {};
    List<DataArgument> fields = singletonList(DataArguments.dataArgument("value", string.asType()));
    AlgebraicDataType adt = AlgebraicDataTypes.adt(config, typeConstructor, matchMethod, DataConstructions.noConstructor(), fields);
    assertSame(config, AlgebraicDataTypes.getDeriveConfig(adt));
    assertSame(typeConstructor, AlgebraicDataTypes.getTypeConstructor(adt));
    assertSame(matchMethod, AlgebraicDataTypes.cases().adt((d, t, m, c, f) -> m).apply(adt));
    assertSame(fields, AlgebraicDataTypes.getFields(adt));
    DataConstruction one = DataConstructions.oneConstructor(new DataConstructor() {});
    AlgebraicDataType changed = AlgebraicDataTypes.setDataConstruction(one).apply(adt);
    assertSame(one, AlgebraicDataTypes.getDataConstruction(changed));
    assertSame(config, AlgebraicDataTypes.getDeriveConfig(changed));
    assertSame(fields, AlgebraicDataTypes.getFields(changed));
    assertSame(DataConstructions.noConstructor(), AlgebraicDataTypes.getDataConstruction(adt));
  }

  /**
   * The matcher's string uses the TypeMirror's toString, which for String gives java.lang.String.
   */
  @Test
  void dataArguments() {
    TypeMirror type = string.asType();
    DataArgument argument = DataArguments.dataArgument("name", type);
    assertEquals("name", DataArguments.getFieldName(argument));
    assertSame(type, DataArguments.getType(argument));
    assertEquals("name: java.lang.String",
        DataArguments.cases().dataArgument((name, t) -> name + ": " + t).apply(argument));
  }

  /**
   * In the one-constructor case getConstructor is present and getConstructors is empty.
   * setConstructor returns a different object, as assertNotSame checks, and the original still
   * holds the first constructor.
   */
  @Test
  void dataConstructions() {
    DataConstructor constructor = new DataConstructor() {};
    DataConstruction construction = DataConstructions.oneConstructor(constructor);
    assertEquals(Optional.of(constructor), DataConstructions.getConstructor(construction));
    assertEquals(Optional.empty(), DataConstructions.getConstructors(construction));
    DataConstructor other = new DataConstructor() {};
    DataConstruction changed = DataConstructions.setConstructor(other).apply(construction);
    assertNotSame(construction, changed);
    assertEquals(Optional.of(other), DataConstructions.getConstructor(changed));
    assertEquals(Optional.of(constructor), DataConstructions.getConstructor(construction));
  }

  /**
   * Fills all seven parts from Optional.map: the mapper parameter and its declared type, map's
   * method type, Function.apply's type, and the map element. It also sets Optional's own type
   * variable as the argument list and map's type variable as the return. modMethod swaps only the
   * method to flatMap, so getMethodType still reports map's type afterwards.
   */
  @Test
  void dataDeconstructors() {
    ExecutableElement map = Jdk.method("java.util.Optional", "map");
    VariableElement mapper = map.getParameters().get(0);
    ExecutableElement apply = Jdk.method("java.util.function.Function", "apply");
    List<TypeVariable> arguments = singletonList((TypeVariable) Jdk.type("java.util.Optional").getTypeParameters().get(0).asType());
    TypeVariable returned = (TypeVariable) map.getTypeParameters().get(0).asType();
    DataDeconstructor deconstructor = DataDeconstructors.deconstructor(mapper, (DeclaredType) mapper.asType(),
        (ExecutableType) map.asType(), (ExecutableType) apply.asType(), map, arguments, returned);
    assertSame(mapper, DataDeconstructors.getVisitorParam(deconstructor));
    assertSame(mapper.asType(), DataDeconstructors.getVisitorType(deconstructor));
    assertSame(map.asType(), DataDeconstructors.getMethodType(deconstructor));
    assertSame(apply.asType(), DataDeconstructors.getVisitorMethodType(deconstructor));
    assertSame(map, DataDeconstructors.getMethod(deconstructor));
    assertSame(arguments, DataDeconstructors.getArgumentTypeVariables(deconstructor));
    assertSame(returned, DataDeconstructors.cases().deconstructor((p, v, m, vm, e, a, r) -> r).apply(deconstructor));
    ExecutableElement flatMap = Jdk.method("java.util.Optional", "flatMap");
    DataDeconstructor changed = DataDeconstructors.modMethod(method -> flatMap).apply(deconstructor);
    assertSame(flatMap, DataDeconstructors.getMethod(changed));
    assertSame(map.asType(), DataDeconstructors.getMethodType(changed));
    assertSame(returned, DataDeconstructors.getReturnTypeVariable(changed));
    assertSame(map, DataDeconstructors.getMethod(deconstructor));
  }

  /**
   * cases() with a constant for each of the three cases yields a function that Stream.map can use;
   * the output follows the input order Public, Package, Smart.
   */
  @Test
  void deriveVisibilities() {
    assertEquals(asList("public", "package", "smart"), asList(DeriveVisibilities.Public(), DeriveVisibilities.Package(), DeriveVisibilities.Smart())
        .stream().map(DeriveVisibilities.cases().Public("public").Package("package").Smart("smart"))
        .collect(Collectors.toList()));
  }
}
