package app.core;

/**
 * Static pass-throughs to MathBase so callers need only this class.
 */
public final class MathFacade extends MathBase {

    public static int min(int a, int b) {
		return  MathBase.min(a, b);
	}
	
	public static int max(int a, int b) {
		return  MathBase.max(a, b);
	}

    public static int clamp(int a, int min, int max) {
        return  MathBase.clamp(a, min, max);
    }

    public static IntRange2 createRange(int from, int to) {
        return MathBase.createRange(from, to);
    }

    public static IntRange2 shift(IntRange2 range, int delta) {
        return MathBase.shift(range, delta);
    }

    public static Span createSpan(int startOffset, int endOffset) {
        return MathBase.createSpan(startOffset, endOffset);
    }

    public static long maxLong(long a, long b) {
        return  MathBase.maxLong(a, b);
    }
}
