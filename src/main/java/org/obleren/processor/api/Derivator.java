/*
 * An empty interface; the tests use anonymous instances compared by identity.
 */
package org.obleren.processor.api;

public interface Derivator {
}
