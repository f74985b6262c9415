package org.obleren;

/**
 * Names the fields of a single-case data class, in the order of the match function's arguments.
 */
public @interface FieldNames {
  /**
   * Entry i names argument i of the match function.
   */
  String[] value();
}
