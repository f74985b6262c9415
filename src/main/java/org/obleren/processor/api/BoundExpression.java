/*
 * Pairs a list of free variables with an expression; both are read only through the BiFunction
 * handed to expression.
 */
package org.obleren.processor.api;

import java.util.List;
import java.util.function.BiFunction;

import org.obleren.Data;
import org.obleren.FieldNames;
import org.obleren.processor.api.model.Expression;

@Data
public abstract class BoundExpression {
  public abstract <X> X expression(@FieldNames( {"freeVariables","expression"}) BiFunction<List<FreeVariable>,Expression,X> expression);
}
