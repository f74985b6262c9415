/*
 * An abstract class without members; tests compare anonymous subclasses by identity.
 */
package org.obleren.processor.api;

public abstract class FreeVariable {
}
