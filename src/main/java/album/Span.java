/*
 * Holds a start and an end as public mutable fields; the constructor does not check their order.
 */
package album;

public class Span {
	public long start;
	public long end;

	public Span(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public long getEnd() {
		return end;
	}

	public long getStart() {
		return start;
	}
}
