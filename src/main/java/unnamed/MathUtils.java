package unnamed;

/**
 * Mathematical utility functions. 
 */
public final class MathUtils {

	/**
	 * Calculate arctangent of y / x and determine the angle based on the
	 * signs of x and y. Results for x != 0 are in the range 0..2*PI, so the
	 * result is not compatible with the Math.atan2 method.
	 **/
	public static double atan2(double y, double x) {
		// With x == 0 the result is +PI/2 only for y > 0. A y of zero or below gives -PI/2.
		if (x == 0) {
			// Can't divide.
			if (y > 0) {
				return Math.PI / 2;
			}
			return -Math.PI / 2;
		}

		// With x > 0 and y == 0 the fourth-quadrant branch runs and returns 2*PI, not 0.
		if (x > 0) {
			if (y > 0) {
				// First quadrant
				return atan(y / x);
			}
			// Fourth quadrant
			return Math.PI * 2 - atan(-y / x);
		}

		// For x < 0, results fall in (PI/2, PI) for y > 0 and in [PI, 3*PI/2) otherwise.
		if (y > 0) {
			// Second quadrant
			return Math.PI - atan(-y / x);
		}
		// Third quadrant
		return Math.PI + atan(y / x);
	}

  /**
   * Polynomial approximation of the arctangent of x.
   */
  public static double atan(double x)
  {
    final double PI = 3.141592654;
    double result;
    double sign;
    
    if (x < 0.0)
    {
      sign = -1.0;
    }
    else
    {
      sign = 1.0;
    }
    x = Math.abs(x);
    
    int complement = 0;
    // Uses atan(x) = PI/2 - atan(1/x), so the polynomial only ever sees arguments in 0..1.
    if (x > 1.0)
    {
      complement = 1;
      x = 1 / x;
    }
    
    double x2 = x * x;
    result = 1 + x2 * (
        -0.3333314528 + x2 * (
          0.1999355085 + x2 * (
            -0.1420889944 + x2 * (
              0.1065626393 + x2 * (
                -0.0752896400 + x2 * (
                  0.0429096138 + x2 * (
                    -0.0161657367 + 0.0028662257 * x2)))))));
    
    result *= x;
    if (complement != 0)
    {
      result = (PI / 2.0) - result;
    }
    // The sign is applied last because arctangent is odd: atan(-x) = -atan(x).
    result *= sign;
    
    return result; 
  }

  /** Return x ^ y. */
  public static double pow(
      double x, 
      int y)
  {
	  // y == 0 returns 1 even when x is 0.
	  if (y == 0)
		  return 1;
	  
      // A negative exponent takes the reciprocal, so x == 0 gives Infinity.
      if (y < 0)
      {
          // Compute with a positive exponent, then take the reciprocal.
          return 1.0 / powInt(x, -y);
      }
      else 
      {
	  	  return powInt(x, y);
      }
  }

  /** 
   * Return x ^ y, for positive integer y, by repeated squaring. 
   */
  private static double powInt(double x, int y) 
  {
      double sqrTerm = x;
      double result = 1.0;
      int remainingExps = y;

      // Each set bit of y multiplies in the matching square. For example, y = 5 (binary 101) gives
      // x * x^4 in three passes.
      while (remainingExps != 0) 
      {
          /* Each step, we check if remainingExps is even or odd.
          // If odd, then we multiply the product by (x ^ 2 ^ n), where
          // 2 ^ n is the power of 2 applied in this step, else nothing.
          */
          if ((remainingExps & 1) != 0)   /* odd */
          {                
              result *= sqrTerm;
          }
          
          remainingExps >>= 1;
          // Prepare for sqrTerm := (x ^ 2 ^ n).
          sqrTerm *= sqrTerm;
      }

      return result;
  }

  /**
   * Return e ^ d.
   */
  public static double exp(double d) 
  {
      double result;

      // e^-d is computed as 1 / e^d, so only positive arguments reach the series.
      if (d < 0.0) 
      {
          result = expPositive(-d);
          result = 1.0 / result;
      }
      else
      {
          result = expPositive(d);
      }

      return result;
  }

  /**
   * Calculate e ^ x, where x is positive. 
   */
  private static double expPositive(final double x)
  {
      /* The approach taken to get e ^ x is to reduce the problem to
       * some multiples of e, plus e ^ f for some fractional amount f.
       * 
       * We then apply the Taylor series 
       *      e ^ x = 1/0! +  x/1! + x^2/2! ... x^n/n!
       * to achieve reasonable accuracy for e ^ f.
       */

      // Reduce to a positive multiple of e, and a (positive) fraction.
      double numberE = Math.E;
      // The argument is split into whole and fractional parts. For example, x = 2.5 becomes e^2
      // from pow times e^0.5 from the series.
      double wholePart = Math.floor(x);
      double fraction = x - wholePart;

      // Calculate e ^ fraction.
      double frac = 1;
      {
          double fracTerm = 1;
          double numTerm = 1;
          double denTerm = 1;
          double n = 0;
          // The loop runs while the last term is at least 1e-12. Because fraction < 1, every term
          // is smaller than the one before.
          double errorThreshold = 0.000000000001;

          // Sum fraction ^ n / (n!) until the terms get small enough.
          while (((int) Math.floor(fracTerm - errorThreshold)) >= 0) 
          {
              numTerm *= fraction;    // numTerm = x ^ n
              ++n;
              denTerm *= n;           // denTerm = factorial n
              fracTerm = numTerm / denTerm;
              frac += fracTerm;
          }
      }

      // e ^ wholePart
      double e = pow(numberE, (int) wholePart);

      // Combine to give e ^ x.
      return e * frac;
  }

  /**
   * Return x ^ y.
   */
  public static int intPow(int x, int y)
  {
      int pow = 1;

      // y <= 0 returns 1. Products beyond the int range wrap as Java int arithmetic does.
      for (int i = 0; i < y; ++i)
      {
          pow *= x;
      }

      return pow;
  }

  public static double log10(double x) 
    throws Exception
  {
    // Any x <= 0 goes through the check in ln.
    return ln(x) / ln(10);
  }

  /**
   * Calculate the natural log of x (in base e).
   * <p>
   * x must be greater than 0.
   */
  public static double ln(double x) 
              throws Exception
  {
      ///// Argument is zero or negative:
      if (x <= 0.0)
      {
          Assert.check(false, 
              "Internal error 200707180831");
      }

      double result;
      // Values in (0, 1) use ln(x) = -ln(1/x), so lnPositive always gets x >= 1.
      if (x >= 1.0) 
      {
          result = lnPositive(x);
      }
      else
      {
          // 0.0 < x < 1.0
          result = -lnPositive(1.0 / x);
      }

      return result;
  }

  private static double lnPositive(final double x) 
  {
      /* The log calculation is based on the identity
       *      ln(x ^ (2 ^ n)) / (2 ^ n) = ln(x)
       * after reducing x by whole multiples of e.
       */
      final double e = Math.E;

      // number of times that x was multiplied or divided by e:
      double expeSum = 0;

      // 1. While x < 1: x *= e; expeSum -= 1.
      double x1 = x;
      // Steps 1 and 2 leave x1 in [1, e) and expeSum as the integer part of the log. For example,
      // x = 20 gives expeSum 2 and x1 about 2.707.
      while (x1 < 1.0)
      {
          --expeSum;
          x1 *= e;
      }

      // 2. While x >= e: x /= e; expeSum += 1.
      while (x1 >= e)
      {
          ++expeSum;
          x1 /= e;
      }

      // Now 1 <= x1 < e; compute the fractional part of the log bit by bit.
      double expf = 0.5;

      final double errorThreshold = 0.000000000001;
      double xn = x1 * x1;  /* xn          = x ^ 2 ^ n_0
                             * xn+1        = x ^ 2 ^ n_1
                             * etc.
                             */
      // When expf is < errorThreshold, we are done.
      double f = 0;

      // Squaring xn doubles its log. Whenever that log reaches 1 (xn >= e), the current binary
      // digit expf is added and xn is divided by e. This stops after about 40 halvings, below
      // 1e-12.
      while (((int) Math.floor(expf - errorThreshold)) >= 0)
      {
          if (xn >= e) 
          {
              f += expf;
              xn /= e; 
          }

          // expf = 0.5, 0.25, 0.125, ...
          expf *= 0.5;

          xn *= xn;
      }

      // The result is the integer part plus the binary fraction of ln(x1).
      return expeSum + f;
  }

}
