/*
 * Approximates the arc cosine in radians as a cubic in |x| times sqrt(1 - |x|), returning pi minus
 * that value for negative inputs.
 */
package unnamed;

public final class MathUtil
{
    // polynomial approximation of the arc cosine; input is clamped to [-1, 1]
    public static double arcCos(double x)
    {
        if (x > 1)
        {
            x = 1;
        }
        else
        {
            if (x < -1)
            {
                x = -1;
            }
        }

        double xa = Math.abs(x);
        // At x = 0 this gives 1.5707288, close to pi/2; at x = 1 the square root makes it 0.
        double result = Math.sqrt(1.0 - xa) * (1.5707288 - 0.212114 * xa + 0.074261 * xa * xa - 0.0187293 * xa * xa * xa);
        if (x < 0)
        {
            return Math.PI - result;
        }
        else
        {
            return result;
        }
    }
}
