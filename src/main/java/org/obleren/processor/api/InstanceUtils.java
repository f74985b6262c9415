/*
 * Declares, without implementing, what a caller needs to generate type-class instance code: field
 * bindings, a factory from one or more JavaPoet code blocks, per-constructor match code,
 * per-argument instance code and a variable name.
 */
package org.obleren.processor.api;

import com.squareup.javapoet.CodeBlock;

import java.util.function.Function;

import org.obleren.processor.api.model.DataArgument;
import org.obleren.processor.api.model.DataConstructor;

public interface InstanceUtils {
  FieldsTypeClassInstanceBindingMap bindings();

  DerivedCodeSpec generateInstanceFactory(CodeBlock classBody, CodeBlock... aggregatedClassBodies);
  
  CodeBlock matchImpl(Function<DataConstructor, CodeBlock> caseBody);
  
  CodeBlock instanceFor(DataArgument dataArgument);

  String adtVariableName();
}
