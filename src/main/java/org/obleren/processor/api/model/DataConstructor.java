/*
 * An abstract class without members; tests pass anonymous subclasses through data values.
 */
package org.obleren.processor.api.model;

public abstract class DataConstructor {
}
