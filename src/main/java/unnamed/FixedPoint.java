/*
 * Integer arithmetic on 16.16 fixed-point values, where 65536 is 1.0. multiply and divide widen to
 * long so the product or shifted dividend cannot overflow mid-step, and the trigonometric
 * functions build on them with polynomial approximations. sin and cos reduce the angle into one
 * period and fold it into the first quarter, tracking the sign separately.
 */
package unnamed;

public final class FixedPoint
{
    private FixedPoint()
    {
    }

    public static final int multiply(int a, int b)
    {
        // For example, 1.5 * 2.0 is 98304 * 131072 = 12884901888, which shifts right by 16 to
        // 196608, that is 3.0.
        return (int)(((long)a * b) >> 16);
    }

    public static final int divide(int a, int b)
    {
        // A zero b throws ArithmeticException. The dividend is shifted up first, so the quotient
        // keeps 16 fraction bits.
        return (int)((((long)a) << 16) / b);
    }

    public static final int toFixed(int a)
    {
        return a << 16;
    }

    public static float toFloat(int a)
    {
        return a / 65536.0f;
    }

    public static final int abs(int a)
    {
        // mask is 0 for non-negative a and -1 for negative a. For a = -5, (-5 + -1) ^ -1 = 5.
        int mask = a >> 31;
        return (a + mask) ^ mask;
    }

    /**
     * Newton iteration run exactly 8 times with no convergence test; the start (a + 1) / 2 is near
     * the root for inputs close to 1.0. Zero gives zero.
     */
    public static final int sqrt(int a)
    {
        int i = 0; // max 8 iterations
        if (a == 0)
        {
            return 0;
        }

        int x1 = (a + 0x10000) >> 1;
        while (true)
        {
            int x0 = x1;
            x1 = (x0 + divide(a, x0)) >> 1;
            if (++i == 8)
            {
                return x1;
            }
        }
    }

    public static final int floor(int a)
    {
        // Returns a plain integer, not a fixed-point value: 2.75 (180224) gives 2.
        if (a < 0)
            return (a + 0xFFFF) >> 16;
        return  a >> 16;
    }

    private static final int polynomial(int a, int c)
    {
        return 0x10000 + multiply(a, multiply(a, multiply(a, multiply(a, multiply(a, multiply(a, c) - 5957) + 7281) - 9362) + 13107) - 21845);
    }

    public static final int atan(int a)
    {
        int corr;
        int z = multiply(a, a);

        // A tiny non-zero a whose square rounds to 0 returns 0. For example, a = 100 gives 100 *
        // 100 >> 16 = 0.
        if ((z == 0) && (a != 0))
        {
            return 0;
        }

        int x = Math.abs(a) - 0x10000;

        if ((x <= -12466) || (x >= 12466))
        {
            corr = 0;
        }
        else
        {
            // The window -1048..-1000, around the zero of x + 1024, uses a fixed 2000 instead of
            // the rational formula.
            if ((x < -1048) || (x > -1000)) {
                corr = 2525 + (-2291 * x) / (x + 1024);
            }
            else
            {
                corr = 2000;
            }
            if (a < 0)
            {
                corr = -corr;
            }
        }

        // For |a| >= 1.0 the series runs on 1/z and its quotient by a is taken from 102943.
        // Between the two bounds it runs on z directly.
        if (a >= 0x10000)
        {
            a = 102943 + divide(polynomial(divide(0x10000, z), 5041), -a);
        }
        else
        {
            if (a <= -0x10000)
            {
                a = divide(polynomial(divide(0x10000, z), 5041), -a) - 102943;
            }
            else
            {
                a = multiply(polynomial(z, 5041), a);
            }
        }
        return a + corr;
    }

    private static final int asinLow(int x)
    {
        x = x - 16384;
        return multiply(multiply(multiply(14439, x) + 9024, x) + 67685, x) + 16559;
    }

    private static final int asinMid(int x)
    {
        x = x - 55705;
        return multiply(multiply(multiply(658341, x) + 190534, x) + 124408, x) + 66583;
    }

    private static final int asinHigh(int x)
    {
        x = x - 63897;
        return multiply(multiply(multiply(58498680, x) + 2912020, x) + 294934, x) + 88258;
    }

    public static final int asin(int a)
    {
        // Only -1.0..1.0 is accepted. The sign is removed here and restored at the end, because
        // the fitted pieces cover only 0..1.0.
        if ((a < -65536) || (a > 65536))
        {
            throw new IllegalArgumentException("asin() invalid argument: " + FixedPoint.toFloat(a));
        }

        boolean negative = a < 0;
        if (a < 0)
        {
            a = -a;
        }
        // Exactly 1.0 returns a fixed value. Other inputs pick one of three cubics by range, each
        // expanded around its own center.
        if (a == 65536)
        {
            a = 102870;
        }
        else if (a <= 48168)
        {
            a = asinLow(a);
        }
        else if (a <= 62095)
        {
            a = asinMid(a);
        }
        else
        {
            a = asinHigh(a);
        }
        return negative ? -a : a;
    }

    public static final int cos(int a)
    {
        // Wraps a into [0, 411774) by repeated steps, so a far-off angle costs one loop pass per
        // period.
        while (a < 0)
        {
            a += 411774;
        }
        while (a >= 411774)
        {
            a -= 411774;
        }
        int s;
        // Each branch folds a into 0..102943 and stores in s the sign the result needs. The even
        // series in z then gives the value.
        if ((a > 102943) && (a <= 205887))
        {
            a = 205887 - a;
            s = -1;
        }
        else if ((a > 102943) && (a <= 308830))
        {
            a = a - 205887;
            s = -1;
        }
        else if (a > 308830)
        {
            a = 411774 - a;
            s = 1;
        }
        else
        {
            s = 1;
        }
        int z = multiply(a, a);
        return s * ((multiply(z, multiply(z, multiply(z, -91) + 2730) - 32768) + 65536));
    }

    public static final int sin(int a)
    {
        while (a < 0)
        {
            a += 411774;
        }
        while (a >= 411774)
        {
            a -= 411774;
        }
        int s;
        // Folds the same way as cos, but s follows the sine's sign per quarter, and the odd series
        // is multiplied by a at the end.
        if ((a > 102943) && (a <= 205887))
        {
            a = 205887 - a;
            s = 1;
        }
        else if ((a > 205887) && (a <= 308830))
        {
            a = a - 205887;
            s = -1;
        }
        else if (a > 308830)
        {
            a = 411774 - a;
            s = -1;
        }
        else
        {
            s = 1;
        }
        int z = multiply(a, a);
        return s * multiply(multiply(multiply(multiply(z, -13) + 546, z) - 10922, z) + 65536, a);
    }
}
