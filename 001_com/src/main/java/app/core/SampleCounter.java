/*
 * Counts parsed two-byte samples and reports a ratio of low samples to the rest; subclasses supply
 * parseSample, bucketLimits and scale.
 */
package app.core;

public abstract class SampleCounter
{
    protected int[] bucketLimits;
    protected float scale;
    private int totalCount;
    private int lowCount;

    public SampleCounter()
    {
        reset();
    }

    public float ratio()
    {
        // Fewer than five low samples give 0.01; low 10 of total 30 with scale 0.5 gives 10/20*0.5
        // = 0.25, and results are capped at 0.99, also when every sample is low.
        if ((totalCount > 0) && (lowCount > 4))
        {
            if (lowCount != totalCount)
            {
                // floating-point division before scaling
                float value = (float) lowCount / (totalCount - lowCount) * scale;
                if (value < 0.99F)
                {
                    return value;
                }
            }
            return 0.99F;
        }
        return 0.01F;
    }

    public boolean isOverflowing()
    {
        return totalCount > 1024;
    }

    public void onSample(byte[] data, int offset, int length)
    {
        int i = -1;
        if (length == 2) {
            i = parseSample(data, offset);
        }
        if (i >= 0)
        {
            totalCount +=1;
            // A sample is low when its index has a bucket limit below 512; out-of-range indexes
            // still count toward the total.
            if ((i < bucketLimits.length) && (512 > bucketLimits[i])) {
                this.lowCount += 1;
            }
        }
    }

    public void reset()
    {
        lowCount =(totalCount = 0);
    }

    protected abstract int parseSample(byte[] data, int offset);
}
