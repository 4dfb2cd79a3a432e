/*
 * Fixed-point arithmetic on ints with 12 fraction bits, so 4096 is 1.0. multiply and divide strip
 * the signs, halve both operands while either is too large for a 31-bit intermediate, and shift
 * the result back, giving up precision to gain range. The trigonometry builds on them: sin works
 * in degrees after converting from radians, cos shifts into sin, and atan2 picks the quadrant
 * around the private atan, which also uses the private Newton sqrt.
 */
package unnamed;

///
/// Fixed-point math on int values with 12 fraction bits.
/// Angles are in radians.
///
public abstract class FixedMath {
	///
	///  Constants used for interfacing
	///
	private static int fractionBits = 12;
	private static int decimalDigits = 4;
	private static int one;
	private static int fractionMask = 4095; //(1 << fractionBits) - 1
	private static int decimalScale = 10000;
	private static int zero = 0;
	private static int piRaw;

	static {
		one = 4096; //(1 << fractionBits);
		piRaw = 12868; //(int) (3.14159265358979323846 * one);
	}

	///
	///  Fixed point constants used for conversion and calculations
	///
	private static int[] coefficients;

	static {
		coefficients = new int[]{one, 11134, 30266, 82270, 223636};
	}

	/**
	 * Static initialisers run in textual order, so piRaw already holds 12868 when this copies it.
	 */
	private static int pi = piRaw;

	private FixedMath() {
	}

	///
	///  Basic helpers
	///
	public static int fixedToInt(int x) {
		return x >> fractionBits;
	}

	public static int intToFixed(int x) {
		return x << fractionBits;
	}

	/**
	 * The sign is stripped and put back at the end, and the fraction is padded or cut to four
	 * digits and increased by one before scaling. Example: "1.5" gives 1 << 12 = 4096 plus (5001
	 * << 12) / 10000 = 2048, so 6144. Without a dot, decPart "-1" becomes 0 after the increment,
	 * so no fraction is added. val must be non-empty.
	 */
	public static int parseFixed(String val) {
		int start = 0;

		if (val.charAt(0) == '-') {
			start = 1;
		}

		// Check for a decimal
		int dot = val.indexOf('.');
		String decPart = "-1";
		int end;

		if (dot >= 0) {
			end = dot;
			decPart = val.substring(dot + 1, val.length());

			while (decPart.length() < decimalDigits) {
				decPart += "0";
			}

			if (decPart.length() > decimalDigits) {
				decPart = decPart.substring(0, decimalDigits);
			}
		} else {
			end = val.length();
		}

		// Parse then combine
		int whole;

		if (start != end) {
			whole = Integer.parseInt(val.substring(start, end));
		} else {
			whole = 0;
		}

		int dec = Integer.parseInt(decPart);

		// We want to round up
		++dec;

		int result = (whole << fractionBits) + ((dec << fractionBits) / decimalScale);

		if (start == 1) {
			// Adjust
			result = -result;
		}

		return result;
	}


	private static int max(int a, int b) {
		return (a >= b ? a : b);
	}

	/**
	 * Whole factors skip to a plain product. Otherwise the four integer and fraction cross
	 * products are summed. Example: 1.5 * 2.5 is 8192 + 1024 + 2048 + 4096 = 15360, which is 3.75.
	 */
	public static int multiply(int a, int b) {
		boolean negative = false;
		int bits = fractionBits;
		int mask = fractionMask;
		if ((a & mask) == 0) return (a >> bits) * b;
		if ((b & mask) == 0) return a * (b >> bits);
		if ((a < 0 && b > 0) || (a > 0 && b < 0)) negative = true;
		if (a < 0) a = -a;
		if (b < 0) b = -b;

		// This is for preventing overflow
		while (max(a, b) >= (1 << (31 - bits))) {
			a >>= 1;
			b >>= 1;
			--bits;
			mask >>= 1;
		}

		int ret = (((a >> bits) * (b >> bits)) << bits) +
				(((a & mask) * (b & mask)) >> bits) +
				(((a & (~mask)) * (b & mask)) >> bits) +
				(((a & mask) * ((b & (~mask)))) >> bits);

		ret <<= (fractionBits - bits);
		// A negative magnitude means the sum wrapped past Integer.MAX_VALUE.
		if (ret < 0) {
			throw new ArithmeticException("Overflow");
		}
		return (negative ? -ret : ret);
	}

	/**
	 * A whole divisor divides by its integer part, so zero throws Java's ArithmeticException.
	 * Example: 3.0 / 1.5 is (12288 << 12) / 6144 = 8192, which is 2.0.
	 */
	public static int divide(int nu, int de) {
		boolean negative = false;
		int bits = fractionBits;

		if (de == one) {
			return nu;
		}

		if ((de & fractionMask) == 0) return (nu / (de >> bits));
		if ((nu < 0 && de > 0) || (nu > 0 && de < 0)) negative = true;
		if (nu < 0) nu = -nu;
		if (de < 0) de = -de;

		// This is for preventing overflow
		while (max(nu, de) >= (1 << (31 - bits))) {
			nu >>= 1;
			de >>= 1;
			--bits;
		}

		int ret = (nu << bits) / de;
		ret <<= (fractionBits - bits);
		return (negative ? -ret : ret);
	}

	public static int add(int a, int b) {
		return a + b;
	}

	public static int subtract(int a, int b) {
		return a - b;
	}

	private static int abs(int a) {
		if (a < 0) {
			return -a;
		}

		return a;
	}

	/**
	 * Negative input counts as zero. Sixteen Newton steps run from (n + one) / 2, with no
	 * convergence check.
	 */
	private static int sqrt(int val) {
		int steps = 16;
		int n = val;

		if (val < 0) {
			n = 0;
		}

		if (n == 0) {
			return 0;
		}

		// Newton iteration starting from (n + 1) / 2
		int x = (n + one) >> 1;

		for (int step = 0; step < steps; step++) {
			x = (x + divide(n, x)) >> 1;
		}

		if (x < 0) {
			// Overflow
			throw new ArithmeticException("Overflow");
		}

		return x;
	}


	public static int sin(int a) {
		int folded;
		a = multiply(a, divide(180 << fractionBits, pi));
		a %= 360 << fractionBits;

		if (a < 0) a += 360 << fractionBits;
		folded = a;
		// Folding uses the symmetry of sin so the polynomial only sees [-90, 90]: 120 degrees
		// becomes 60 and 300 becomes -60.
		if (a >= (90 << fractionBits) && a < (270 << fractionBits)) {
			folded = (180 << fractionBits) - a;
		}

		if (a >= (270 << fractionBits) && a < (360 << fractionBits)) {
			folded = -((360 << fractionBits) - a);
		}

		// odd polynomial in the angle measured in quarter turns
		int x = folded / 90;
		int x2 = multiply(x, x);
		int res = multiply(multiply(multiply(multiply(-18, x2) + 326, x2) - 2646, x2) + 6434, x);
		return res;
	}

	public static int cos(int val) {
		return sin((pi / 2) - val);
	}

	private static int atan(int a) {
		// a is first mapped to a / sqrt(1 + a * a), which lies in [-1, 1]. The sign is then taken
		// off so the arcsine formula only sees non-negative values.
		if (abs(a = divide(a, sqrt(one + multiply(a, a)))) > one) {
			throw new ArithmeticException("Bad Input");
		}

		boolean sign = false;

		if (a < 0) {
			sign = true;
			a = -a;
		}

		// arcsine approximation; asin(x / sqrt(1 + x * x)) equals atan(x)
		int poly = multiply(multiply(multiply(multiply(35, a) - 146, a) + 347, a) - 877, a) + 6434;

		a = (pi / 2) - multiply(sqrt(one - a), poly);
		return (sign ? -a : a);
	}

	public static int atan2(int y, int x) {
		int res;

		if (x > 0) {
			res = atan(divide(y, x));
		} else if (x < 0) {
			res = (y >= 0 ? pi : -pi) + atan(divide(y, x));
		} else {
			if (x == 0 && y == 0) {
				throw new ArithmeticException("Bad Input");
			}

			res = (y >= 0 ? pi : -pi) / 2;
		}

		return res;
	}
}
