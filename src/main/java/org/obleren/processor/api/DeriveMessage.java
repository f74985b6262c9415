/*
 * A derivation message: its text and the localizations it points to, read through match.
 */
package org.obleren.processor.api;

import java.util.Collections;
import java.util.List;

import org.obleren.Data;

@Data
public abstract class DeriveMessage {
  DeriveMessage() {
  }

  public static DeriveMessage message(String text, MessageLocalization localization) {
    // The single localization becomes a one-element list.
    return DeriveMessages.message(text,Collections.singletonList(localization));
  }

  public static DeriveMessage message(String text) {
    // Without a localization the list is empty.
    return DeriveMessages.message(text,Collections.<MessageLocalization>emptyList());
  }

  public abstract <R> R match(Case<R> message);

  public interface Case<R> {
    R message(String text, List<MessageLocalization> localizations);
  }
}
