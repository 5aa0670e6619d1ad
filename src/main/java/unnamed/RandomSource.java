/*
 * Holds one shared Random for the program to draw numbers from.
 */
package unnamed;

import java.util.Random;

public final class RandomSource
{
    public static Random random = new Random();
}
