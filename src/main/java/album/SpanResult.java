package album;

import base.AppException;

/**
 * Carries a span along with its message.
 */
public class SpanResult extends AppException {
	private final Span span;

	public SpanResult(String message, Span span) {
		super(message, message);
		this.span = span;
	}

	public Span getSpan() {
		return span;
	}

	/** The message is the id of the request this answers. */
	@Override
	public String getRequestId() {
		return getMessage();
	}
}
