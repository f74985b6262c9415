package org.obleren;

/**
 * Marks an abstract data class whose values are built and read through its companion class.
 */
public @interface Data {
}
