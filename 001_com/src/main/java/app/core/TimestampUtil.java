/*
 * Static helpers for media timing: locating a time in a sorted array, packing up to four
 * characters into an int, and converting timestamps between time scales, with exact integer steps
 * when one scale divides the other.
 */
package app.core;

import java.util.Arrays;

public class TimestampUtil
{
    public static int findIndex(long[] array, long targetTime, boolean inclusive, boolean shouldCap)
    {
        // The array must be sorted ascending. For {10,20,30}, 25 misses and gives ~(-3) = 2; a hit
        // on 20 gives 1, or 2 when not inclusive; 40 gives 3, capped to 2.
        int i = Arrays.binarySearch(array, targetTime);
        if (i < 0)
        {
            i ^= 0xFFFFFFFF;
        }
        else if (!inclusive)
        {
            i++;
        }
        return (shouldCap) ? Math.min(array.length - 1, i) : i;
    }


    public static int fourCcToInt(String string)
    {
        int result = 0;
        //四个字符
        if (string.length() <= 4)
        {
            for (int i = 0; i < string.length(); i++)
            {
                char c = string.charAt(i);
                result <<= 8;
                // Each character fills the next low byte, so "ab" gives 0x6162; strings longer
                // than four give -1.
                result |= c;
            }
            return result;
        }
        else
        {
            return -1;
        }
    }


    public static long scaleTimestamp(long timestamp, long currentScale, long targetScale)
    {
        // Both scales must be nonzero, or % throws ArithmeticException; currentScale 1000 and
        // targetScale 1000000 turn 90000 into 90000 / 1000 = 90.
        if (targetScale >= currentScale && targetScale % currentScale == 0)
        {
            return timestamp / (targetScale / currentScale);
        }
        else if (targetScale < currentScale && currentScale % targetScale == 0)
        {
            return timestamp * (currentScale / targetScale);
        }
        else
        {
            // Neither scale divides the other, so a double ratio is applied and the product
            // truncated toward zero.
            return (long) (timestamp * ((double) currentScale / (double) targetScale));
        }
    }

    public static void scaleArray(long[] array, long currentScale, long targetScale)
    {
        if (targetScale >= currentScale && targetScale % currentScale == 0)
        {
            long factor = targetScale / currentScale;
            for (int i = 0; i < array.length; i++)
            {
                array[i] = array[i] / factor;
            }
        }
        else if (targetScale < currentScale && currentScale % targetScale == 0)
        {
            long factor = currentScale / targetScale;
            for (int i = 0; i < array.length; i++)
            {
                array[i] = array[i] * factor;
            }
        }
        else
        {
            for (int i = 0; i < array.length; i++)
            {
                array[i] = (long) ((double) array[i] * ((double) currentScale / (double) targetScale));
            }
        }
    }
}
