/*
 * Builds, reads and rebuilds DeriveMessage values, each a text plus a list of MessageLocalization
 * entries. The list constructor stores both in Message, lazy wraps a Supplier in Lazy, and all
 * getters and modifiers go through the single match method with a two-argument Case. Modifiers
 * rebuild a new Message from the matched fields, and cases() returns one shared matcher that turns
 * a Case into a Function.
 */
package org.obleren.processor.api;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

@SuppressWarnings({"rawtypes","unchecked"})
public final class DeriveMessages {
  private DeriveMessages() {
  }

  public static DeriveMessage message(String msg, MessageLocalization localization) {
    // These two overloads delegate to the factories declared on DeriveMessage; only the list
    // overload below builds Message directly.
    return DeriveMessage.message(msg,localization);
  }

  public static DeriveMessage message(String msg) {
    return DeriveMessage.message(msg);
  }

  public static DeriveMessage message(String text, List<MessageLocalization> localizations) {
    return new Message(text,localizations);
  }

  public static DeriveMessage lazy(Supplier<DeriveMessage> deriveMessage) {
    return new Lazy(deriveMessage);
  }

  public static DeriveMessages.CasesMatchers.TotalMatcher_Message cases() {
    return DeriveMessages.CasesMatchers.totalMatcher_Message;
  }

  public static String getText(DeriveMessage deriveMessage) {
    return deriveMessage.match((text,localizations) -> text);
  }

  public static List<MessageLocalization> getLocalizations(DeriveMessage deriveMessage) {
    return deriveMessage.match((text,localizations) -> localizations);
  }

  public static Function<DeriveMessage,DeriveMessage> setText(String newText) {
    return modText((__) -> newText);
  }

  public static Function<DeriveMessage,DeriveMessage> modText(Function<String,String> textMod) {
    // Only the text passes through textMod; the localization list is carried into the new Message
    // unchanged.
    return deriveMessage -> deriveMessage.match((text,localizations) -> message(textMod.apply(text),localizations));
  }

  public static Function<DeriveMessage,DeriveMessage> setLocalizations(List<MessageLocalization> newLocalizations) {
    return modLocalizations((__) -> newLocalizations);
  }

  public static Function<DeriveMessage,DeriveMessage> modLocalizations(
      Function<List<MessageLocalization>,List<MessageLocalization>> localizationsMod) {
    // The matched list goes to localizationsMod and whatever it returns becomes the new message's
    // list; the text is kept.
    return deriveMessage -> deriveMessage
        .match((text,localizations) -> message(text,localizationsMod.apply(localizations)));
  }

  public static class CasesMatchers {
    private CasesMatchers() {
    }

    private static final TotalMatcher_Message totalMatcher_Message = new TotalMatcher_Message();

    public static final class TotalMatcher_Message {
      TotalMatcher_Message() {
      }

      public final <R> Function<DeriveMessage,R> message(DeriveMessage.Case<R> message) {
        return deriveMessage -> deriveMessage.match(message);
      }

      /**
       * Constant matcher returning r for every message.
       */
      public final <R> Function<DeriveMessage,R> message_(R r) {
        return message((text,localizations) -> r);
      }
    }
  }

  private static final class Message extends DeriveMessage {
    private final String text;

    private final List<MessageLocalization> localizations;

    Message(String text, List<MessageLocalization> localizations) {
      this.text = text;
      this.localizations = localizations;
    }

    @Override
    public <R> R match(DeriveMessage.Case<R> message) {
      return message.message(text,localizations);
    }
  }

  private static final class Lazy extends DeriveMessage {
    /**
     * Null means evaluated; being volatile, it lets match read evaluation without the lock once it
     * sees null.
     */
    private volatile Supplier<DeriveMessage> expression;

    private DeriveMessage evaluation;

    Lazy(Supplier<DeriveMessage> deriveMessage) {
      this.expression = deriveMessage;
    }

    /**
     * Follows nested Lazy suppliers in a loop until a non-Lazy message or an already evaluated
     * link, caching that message here, e.g. A -> Lazy B -> Message C gives A.evaluation = C; B's
     * own supplier is left untouched.
     */
    private synchronized DeriveMessage _evaluate() {
      Lazy lazy = this;
      for (;;) {
        Supplier<DeriveMessage> expr = lazy.expression;
        if (null == expr) {
          this.evaluation = lazy.evaluation;
          break;
        }
        DeriveMessage eval = expr.get();
        if (eval instanceof Lazy) {
          lazy = (Lazy)eval;
        } else {
          this.evaluation = eval;
          break;
        }
      }
      this.expression = null;
      return this.evaluation;
    }

    @Override
    public <R> R match(DeriveMessage.Case<R> message) {
      return (this.expression == null ? this.evaluation : _evaluate()).match(message);
    }
  }
}
