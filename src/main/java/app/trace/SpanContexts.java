package app.trace;

import tracing.BlankSpan;
import tracing.Span;

import common.Checks;

import context.ContextKeys;

/** Helpers to add {@link Span}s to a {@link ContextKeys}. */
public final class SpanContexts {
  /**
   * One shared key: whatever withSpan attaches is what getSpan reads back, so both must keep using
   * this key.
   */
  private static final ContextKeys.Key<Span> SPAN_KEY = ContextKeys.createKey("opencensus-trace-span-key");

  /**
   * Returns the {@link Span} in the given context, or {@link BlankSpan#INSTANCE} if none exists.
   */
  public static Span getSpan(ContextKeys context) {
    Span span = SPAN_KEY.get(Checks.getValue(context, "context"));
    return span == null ? BlankSpan.INSTANCE : span;
  }

  /**
   * Returns a {@link ContextKeys} with the given span attached.
   */
  public static ContextKeys withSpan(ContextKeys context, Span span) {
    return Checks.getValue(context, "context")
        .with(SPAN_KEY, span);
  }
}
