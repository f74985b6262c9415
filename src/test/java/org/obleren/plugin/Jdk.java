/*
 * Supplies javax.lang.model objects for JDK classes, looked up through one shared Elements from
 * the system compiler, so tests build data values from real elements.
 */
package org.obleren.plugin;

import com.sun.source.util.JavacTask;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Elements;
import javax.tools.ToolProvider;

/**
 * Real javax.lang.model values, taken from the JDK's own compiler.
 */
final class Jdk {
  /**
   * Needs a JDK: on a runtime without the compiler, getSystemJavaCompiler returns null and
   * initialising this class fails.
   */
  static final Elements elements = ((JavacTask) ToolProvider.getSystemJavaCompiler()
      .getTask(null, null, null, null, null, null)).getElements();

  private Jdk() {
  }

  static TypeElement type(String name) {
    return elements.getTypeElement(name);
  }

  /**
   * Searches only methods the type declares itself. An unknown type ends in NullPointerException,
   * and an unknown method name in NoSuchElementException.
   */
  static ExecutableElement method(String type, String name) {
    return ElementFilter.methodsIn(type(type).getEnclosedElements()).stream()
        .filter(method -> method.getSimpleName().contentEquals(name)).findFirst().get();
  }

  /**
   * An annotation on java.lang.Deprecated, such as its {@code @Retention(RUNTIME)}.
   */
  static AnnotationMirror onDeprecated(String simpleName) {
    return type("java.lang.Deprecated").getAnnotationMirrors().stream()
        .filter(annotation -> annotation.getAnnotationType().asElement().getSimpleName().contentEquals(simpleName))
        .findFirst().get();
  }
}
