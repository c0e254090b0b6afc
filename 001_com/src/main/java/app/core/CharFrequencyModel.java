/*
 * Builds two 94-slot histograms from a byte stream read as lead/trail byte pairs, then compares
 * their normalized frequencies against reference tables. feed runs a three-state machine: state 0
 * waits for a lead byte, state 2 expects a trail byte, and state 1 rejects for good, so every
 * later feed returns false until reset. normalize has to run after feeding and before
 * combinedDistance, because distance reads probability1 and probability2.
 */
package app.core;

public class CharFrequencyModel
{
    int state = 0;
    int sampleCount = 0;
    /**
     * isConverged compares strictly, so it needs 201 samples, not 200.
     */
    int maxSamples = 200;
    /**
     * Lead-byte counts, indexed by byte value minus 161, so 0xA1 maps to 0 and 0xFE to 93;
     * histogram2 holds trail bytes the same way.
     */
    public int[] histogram1 = new int[94];
    public int[] histogram2 = new int[94];
    public float[] probability1 = new float[94];
    public float[] probability2 = new float[94];

    public CharFrequencyModel()
    {
        reset();
    }

    public void reset()
    {
        this.sampleCount = 0;

        this.state = 0;
        for (int i = 0; i < 94; ++i)
        {
            this.histogram2[i] = 0;
            this.histogram1[i] = 0;
        }
    }

    void normalize()
    {
        for (int i = 0; i < 94; ++i)
        {
            // Both tables divide by the same sampleCount, which counts lead and trail bytes
            // together, so each table sums to about 0.5; with sampleCount 0 every entry becomes
            // NaN (0f/0).
            this.probability1[i] = ((float) this.histogram1[i] / this.sampleCount);
            this.probability2[i] = ((float) this.histogram2[i] / this.sampleCount);
        }
    }

    /**
     * Takes the Euclidean distance and divides it by 94: a single slot differing by 0.94 gives
     * sqrt(0.8836) / 94 = 0.01.
     */
    float distance(float[] first, float[] second)
    {
        float sum = 0f;
        for (int i = 0; i < 94; ++i)
        {
            float diff = first[i] - second[i];
            sum += diff * diff;
        }
        sum = (float)Math.sqrt(sum);
        return sum / 94;
    }

    float combinedDistance(float[] first, float firstWeight, float[] second, float secondWeight)
    {
        // first is measured against the lead-byte table and second against the trail-byte table,
        // each scaled by its own weight.
        return firstWeight * distance(first, this.probability1) + secondWeight * distance(second, this.probability2);
    }

    // Counts byte pairs in the 0xA1-0xFE range; any other high byte ends the analysis
    boolean feed(byte[] data, int length)
    {
        if (1 == this.state) {
            return false;
        }
        // i advances in step with j, so both index the same byte.
        int i = 0;
        for (int j = 0; j < length; ++j)
        {
            if (1 == this.state) {
                break;
            }
            switch (this.state)
            {
                case 0:
                    // In state 0, ASCII bytes (high bit clear) are skipped without touching counts
                    // or state.
                    if ((data[i] & 0x80) == 0) {
                        break;
                    }
                    // Only 0xA1 to 0xFE are accepted, which keeps the index within 0..93; 0x80 to
                    // 0xA0 and 0xFF reject.
                    if ((255 != (data[i] & 0xFF)) && (161 <= (data[i] & 0xFF)))
                    {
                        this.sampleCount += 1;
                        this.histogram1[((data[i] & 0xFF) - 161)] += 1;

                        this.state = 2;
                    }
                    else
                    {
                        this.state = 1;
                    }
                    break;
                case 2:
                    // Any byte outside 0xA1 to 0xFE in trail position, ASCII included, rejects the
                    // input.
                    if (((data[i] & 0x80) != 0) && (255 != (data[i] & 0xFF)) && (161 <= (data[i] & 0xFF)))
                    {
                        this.sampleCount += 1;
                        this.histogram2[((data[i] & 0xFF) - 161)] += 1;

                        this.state = 0;
                    }
                    else
                    {
                        this.state = 1;
                    }
                    break;
                case 1:
                default:
            }
            i++;
        }

        // State survives across calls, so a pair split between two buffers still completes; false
        // means rejection has happened, possibly during this very call.
        return 1 != this.state;
    }

    boolean isConverged()
    {
        return this.sampleCount > this.maxSamples;
    }

    boolean hasMinimalSamples()
    {
        // Two samples are enough, for example one complete lead/trail pair.
        return this.sampleCount > 1;
    }
}
