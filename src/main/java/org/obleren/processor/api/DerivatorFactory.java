/*
 * Supplies the list of derivator selections built from a DeriveUtils instance.
 */
package org.obleren.processor.api;

import java.util.List;

public interface DerivatorFactory {
  List<DerivatorSelection> derivators(DeriveUtils deriveUtils);
}
