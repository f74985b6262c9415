/*
 * Points a message at a program element, at an annotation on it, or at one value inside that
 * annotation; match calls the Cases method for the value's kind.
 */
package org.obleren.processor.api;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;

import org.obleren.Data;

@Data
public abstract class MessageLocalization {
  MessageLocalization() {
  }

  public abstract <R> R match(Cases<R> cases);

  public interface Cases<R> {
    R onElement(Element element);

    R onAnnotation(Element element, AnnotationMirror annotation);

    R onAnnotationValue(Element element, AnnotationMirror annotation, AnnotationValue annotationValue);
  }
}
