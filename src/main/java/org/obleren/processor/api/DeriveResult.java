/*
 * Holds either a DeriveMessage error or an A result; match takes one function per case.
 */
package org.obleren.processor.api;

import java.util.function.Function;

import org.obleren.Data;

@Data
public abstract class DeriveResult<A> {
  DeriveResult() {
  }

  public abstract <R> R match(Function<DeriveMessage,R> error, Function<A,R> result);
}
