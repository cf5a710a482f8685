package unnamed;

public abstract class FixedMath {
	public static int pi;
	private static int decimalDigits;

	/**
	 * Fixed point value 1.
	 */
	public static int one;

	/**
	 * Fixed point value 0.5.
	 */
	public static int half;

	private static int fracMask;
	private static int decimalScale;
	private static int shiftComplement;
	private static int radToDeg;
	public static int precision = 12;

	static {
		setPrecision(precision);
	}

	/**
	 * Bits outside 0..16 are ignored and leave every derived constant unchanged; the constants are
	 * stored at 16 fractional bits and shifted down to the current precision.
	 */
	private static void setPrecision(int bits) {
		if ((bits > 16) || (bits < 0))
			return;
		precision = bits;
		one = 1 << precision;
		half = one >> 1;
		shiftComplement = 16 - precision;
		fracMask = one - 1;
		pi = 205887 >> shiftComplement;
		radToDeg = 3754936 >> shiftComplement;

		decimalDigits = 0;
		decimalScale = 1;
		// Counts decimal digits needed to express one fraction step; with 12 bits, one=4096 gives
		// decimalDigits=4 and decimalScale=10000.
		int ten = one;
		while (ten != 0) {
			ten /= 10;
			decimalDigits++;
			decimalScale *= 10;
		}
	}

	/**
	 * Converts an integer to a fixed point value.
	 * 
	 * @param i
	 *            the integer.
	 * @return a fixed point value.
	 */
	public static int toFixed(int i) {
		return i << precision;
	}

	/**
	 * Retrieves the integer portion of a fixed point number. If the number to
	 * the right of the decimal point is < .5, the integer portion is returned.
	 * If the number to the right of the decimal point is >=.5, the integer
	 * portion is rounded up to the next integer and returned.
	 * 
	 * @param fixed
	 *            a fixed point value.
	 * @return the integer portion of a fixed point number.
	 */
	public static int fromFixed(int fixed) {
		// Adding half before the shift rounds to nearest; e.g. 6144 (1.5 at 12 bits) returns 2.
		return (half + fixed) >> precision;
	}

	/**
	 * Parses a String and converts it to a fixed point value.
	 * 
	 * @param str
	 *            containing a valid positive or negative decimal.
	 * @return a fixed point value.
	 */
	public static int parseFixed(String str) {
		int ind = 0;
		int neg = 0;
		if (str.charAt(ind) == '-') {
			neg = 1;
			ind++;
		}
		// Without a decimal point the fraction part stays "-1", so adding 1 below yields zero.
		String rstr = "-1";
		int e = str.indexOf('.');
		if (e >= 0) {
			rstr = str.substring(e + 1, str.length());
			while (rstr.length() < decimalDigits) {
				rstr += "0";
			}
			if (rstr.length() > decimalDigits) {
				rstr = rstr.substring(0, decimalDigits);
			}
		} else {
			e = str.length();
		}
		long lint = 0;
		if (ind != e) {
			lint = Long.parseLong(str.substring(ind, e));
		}
		// The fraction text is padded or cut to decimalDigits digits, then scaled by
		// one/decimalScale.
		long lact = Long.parseLong(rstr) + 1;
		lint <<= precision;
		long r = ((lact << precision) / decimalScale) + lint;
		return (int) (neg == 1 ? -r : r);
	}

	/**
	 * Calculates the arcsine of a fixed point value using a polynomial
	 * approximation.
	 * 
	 * @param x
	 *            a fixed point value.
	 * @return a fixed point value in radians.
	 */
	private static int acosCore(long x) {
		int negative = 0;
		if (x < 0) {
			x = -x;
			negative = 1;
		}
		// Input magnitude must be at most one, otherwise an ArithmeticException is thrown.
		if (x > one) {
			throw new ArithmeticException("Bad Input");
		}
		long a;
		a = (567 >> shiftComplement);
		a = ((a * x + half) >> precision) - (2343 >> shiftComplement);
		a = ((a * x + half) >> precision) + (5549 >> shiftComplement);
		a = ((a * x + half) >> precision) - (14033 >> shiftComplement);
		a = ((a * x + half) >> precision) + (102943 >> shiftComplement);
		a *= sqrt(one - x);
		a = (pi >> 1) - ((a + half) >> precision);
		return (int) (negative != 0 ? -a : a);
	}

	/**
	 * Calculates the arctangent of a fixed point value. The range of values
	 * accepted by this method is limited by the overflow resulting from
	 * smaller values of precision.
	 * 
	 * @param num
	 *            fixed point number whose arctangent you wish to retrieve.
	 * @return a fixed point angle in degrees equal to the arctangent of num.
	 */
	public static int atanDegrees(long num) {
		int result;

		long denom = sqrt(((num * num + half) >> precision) + one);
		// Computes num/sqrt(num*num+1) in fixed point before passing it to acosCore.
		num = ((num << precision) + half) / denom;
		result = acosCore((int) num);

		return (int) ((((long) result * radToDeg) + half) >> precision);
	}

	/**
	 * Calculates the cosine of an angle given in degrees as a fixed point value.
	 * 
	 * @param dec
	 *            fixed point number relating to an angle in degrees.
	 * @return a fixed point number relating to the cosine of the given angle.
	 */
	public static int cos(int dec) {
		return sin(dec + (90 << precision));
	}

	/**
	 * Calculates the sine of an angle given in degrees as a fixed point value
	 * 
	 * @param deg
	 *            a fixed point value relating to an angle in degrees.
	 * @return a fixed point value relating to the sine of the given angle.
	 */
	public static int sin(int deg) {
		// Reduces the angle to 0..360 degrees and folds it into -90..90, where the polynomial is
		// fitted.
		int rem = deg % (360 << precision);
		if (rem < 0)
			rem += 360 << precision;
		if (rem > (90 << precision)) {
			if (rem <= (270 << precision))
				rem = (180 << precision) - rem;
			else
				rem = -((360 << precision) - rem);
		}
		// Dividing by 90 maps the folded angle to -1..1 in fixed point units.
		int x = rem / 90;
		int xSquared = x * x + half >> precision;
		int series = xSquared * (((((((-286 >> shiftComplement) * xSquared + half) >> precision) + (5209 >> shiftComplement)) * xSquared + half) >> precision) - (42331 >> shiftComplement)) + half >> precision;
		return x * (series + (102944 >> shiftComplement)) + half >> precision;
	}

	/**
	 * Multiplies two fixed point values.
	 * 
	 * @param a
	 *            a fixed point value.
	 * @param b
	 *            a fixed point value.
	 * @return a * b.
	 */
	public static int multiply(int a, int b) {
		return (int) (((((long) a) * ((long) b)) + half) >> precision);
	}

	/**
	 * Divides two fixed point values.
	 * 
	 * @param a
	 *            a fixed point value.
	 * @param b
	 *            a fixed point value.
	 * @return a / b.
	 */
	public static int divide(int a, int b) {
		// Shifts in long to keep the fraction; dividing by zero throws ArithmeticException.
		return (int) ((((((long) a) << precision) + half)) / b);
	}

	/**
	 * Calculates the fixed point square root using Newton iterations. An
	 * ArithmeticException is thrown for a negative input or on overflow.
	 * 
	 * @param n
	 *            a fixed point value, not negative.
	 * @return the fixed point square root of n.
	 */
	public static int sqrt(long n) {
		if (n < 0) {
			throw new ArithmeticException("Bad Input");
		} else if (n == 0)
			return 0;
		else {
			// The fixed point root of n is the integer root of n shifted up by precision; 16
			// Newton steps refine it from the starting guess.
			long ax = (n << precision) + half;
			long x = (one + n) >> 1;
			for (int i = 0; i < 16; i++) {
				x = (x + (ax / x)) >> 1;
			}
			if (x < 0)
				throw new ArithmeticException("Overflow");
			return (int) x;
		}
	}

}
