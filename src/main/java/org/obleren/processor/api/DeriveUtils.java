/*
 * An interface that declares no members.
 */
package org.obleren.processor.api;

public interface DeriveUtils {
}
