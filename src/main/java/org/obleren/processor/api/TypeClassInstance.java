/*
 * Pairs two class names, a type class and then a type constructor, unpacked by one BiFunction.
 */
package org.obleren.processor.api;

import com.squareup.javapoet.ClassName;

import java.util.function.BiFunction;

import org.obleren.Data;

@Data
public abstract class TypeClassInstance {
  TypeClassInstance() {
  }

  public abstract <X> X instance(BiFunction<ClassName,ClassName,X> instance);
}
