/*
 * Looks up each command-line class name through javac's Elements and prints one line per name. The
 * line is either the DeriveResult's error text, or the class followed by the declaring class of
 * its equals, hashCode and toString. An unknown name becomes an error result rather than an
 * exception. With no arguments nothing is printed.
 */
import com.sun.source.util.JavacTask;

import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Elements;
import javax.tools.ToolProvider;

import org.obleren.processor.api.DeriveMessages;
import org.obleren.processor.api.DeriveResult;
import org.obleren.processor.api.DeriveResults;
import org.obleren.processor.api.ObjectModel;
import org.obleren.processor.api.ObjectModels;

/**
 * What a plug-in does with the library: builds a DeriveResult of an ObjectModel for each class
 * named on the command line, then prints it, or the error, one line a name.
 */
public class ObjectModelExample {
  public static void main(String[] args) {
    // No sources are given, so the task compiles nothing; its Elements is used only to resolve
    // platform classes by name.
    Elements elements = ((JavacTask) ToolProvider.getSystemJavaCompiler()
        .getTask(null, null, null, null, null, null)).getElements();
    for (String name : args) {
      DeriveResult<ObjectModel> result = objectModel(elements, name);
      System.out.println(DeriveResults.caseOf(result)
          .error(error -> "'" + name + "': error: " + DeriveMessages.getText(error))
          .result(model -> model.classModel() + ": " + declared(model.equalsMethod()) + ", "
              + declared(model.hashCodeMethod()) + ", " + declared(model.toStringMethod())));
    }
  }

  static DeriveResult<ObjectModel> objectModel(Elements elements, String name) {
    TypeElement type = elements.getTypeElement(name);
    // For an unknown name such as Foo, main prints: 'Foo': error: no class is named 'Foo'.
    if (type == null) {
      return DeriveResults.error(DeriveMessages.message("no class is named '" + name + "'"));
    }
    // getAllMembers also lists inherited methods, not just the ones the class declares itself.
    List<ExecutableElement> methods = ElementFilter.methodsIn(elements.getAllMembers(type));
    return DeriveResults.result(ObjectModels.ObjectModel(type, method(methods, "equals", 1),
        method(methods, "hashCode", 0), method(methods, "toString", 0)));
  }

  /**
   * Takes the first method with that name and parameter count; get() throws NoSuchElementException
   * when there is none.
   */
  static ExecutableElement method(List<ExecutableElement> methods, String name, int parameters) {
    return methods.stream()
        .filter(m -> m.getSimpleName().contentEquals(name) && m.getParameters().size() == parameters)
        .findFirst().get();
  }

  static String declared(ExecutableElement method) {
    return method.getSimpleName() + " from " + method.getEnclosingElement();
  }
}
