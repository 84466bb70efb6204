/*
 * Bit masks over descriptor kinds: FullMask keeps every kind in KindFilter's all-kinds mask except
 * its two excluded kinds, EmptyMask selects none, both are singletons, and toString prints the
 * subclass name.
 */
package app.descriptor;

public abstract class Mask {
	public abstract int mask();

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	public static final class FullMask extends Mask {
		public static final FullMask INSTANCE = new FullMask();
		// all kinds except the two excluded ones
		private static final int MASK = ~(KindFilter.MASKS.firstExcludedMask() | KindFilter.MASKS.secondExcludedMask()) & KindFilter.MASKS.allKindsMask();

		private FullMask() {
		}

		@Override
		public int mask() {
			return MASK;
		}
	}

	public static final class EmptyMask extends Mask {
		public static final EmptyMask INSTANCE = new EmptyMask();

		private EmptyMask() {
		}

		@Override
		public int mask() {
			return 0;
		}
	}
}
