/*
 * Estimates how well each PNG row filter would compress a row and picks the cheapest. addLine is
 * called for each filter type on a row. It builds a 256-bin histogram of that filter's residual
 * bytes and stores one value in arrays indexed by FilterType.val: an entropy for FILTER_NONE, or a
 * mean residual size for the other filters. selectFilter then weights these values, smooths them
 * and picks the lowest. The smoothed costs carry over from row to row.
 */
package app.core;

import com.fenlerex.screen.recorder.picture.pngj.FilterType;
import com.fenlerex.screen.recorder.picture.pngj.PngjExceptionInternal;

import java.util.Arrays;

public class PngFilterSelector {
    /**
     * These are per-filter multipliers indexed by FilterType.val; initWeights replaces the first
     * entry.
     */
    public static final double[] DEFAULT_WEIGHTS = new double[]{0.73D, 1.03, 0.97D, 1.11D, 1.22D};
    /**
     * Converts a sum of natural logarithms to bits and flips its sign, because each count times
     * log of its share is at most zero.
     */
    private static final double entropyScale = -1 / Math.log(2.0D);
    private double[] costs = new double[5];
    private boolean initialized;
    private int[] histogram;
    private final com.fenlerex.screen.recorder.picture.pngj.c imageInfo;
    private int lastRowLength;
    private double[] entropies;
    private double ratioScale;
    private int selectedFilter;
    private double smoothing;
    private double[] smoothedCosts;
    private double[] weightedCosts;

    public PngFilterSelector(com.fenlerex.screen.recorder.picture.pngj.c imageInfo) {
        this.smoothing = 0.7D;
        this.lastRowLength = -1;
        this.selectedFilter = -1;
        this.initialized = false;
        this.ratioScale = 1.0D;
        this.weightedCosts = new double[]{-1.0D, -1.0D, -1.0D, -1.0D, -1.0D};
        this.entropies = new double[5];
        this.smoothedCosts = new double[5];
        this.histogram = new int[256];
        this.imageInfo = imageInfo;
    }

    /**
     * Defaults are copied only while weightedCosts still holds its -1 sentinel. Index 0 becomes
     * 1.2 when imageInfo.c is 16, else 0.8 when imageInfo.e is set, else 0.4 when imageInfo.g is
     * set or c is below 8, else it stays 0.73. That value is then divided by ratioScale, which is
     * 1.0.
     */
    private void initWeights() {
        if (this.weightedCosts[0] < 0.0D) {
            System.arraycopy(DEFAULT_WEIGHTS, 0, this.weightedCosts, 0, 5);
            double noneWeight = this.weightedCosts[0];
            if (this.imageInfo.c == 16) {
                noneWeight = 1.2D;
            } else if (this.imageInfo.e) {
                noneWeight = 0.8D;
            } else if (this.imageInfo.g || this.imageInfo.c < 8) {
                noneWeight = 0.4D;
            }

            this.weightedCosts[0] = noneWeight / this.ratioScale;
        }

        Arrays.fill(this.smoothedCosts, 1.0D);
        this.initialized = true;
    }

    private void accumulate(FilterType type, byte[] filteredRow, byte[] row, byte[] previousRow, int rowLength) {
        if (!this.initialized) {
            this.initWeights();
        }

        // Values from a different row length cannot be compared, so they are cleared. When the
        // length is unchanged, filters not fed on this row keep their values from an earlier row.
        if (rowLength != this.lastRowLength) {
            Arrays.fill(this.costs, Double.NaN);
            Arrays.fill(this.entropies, Double.NaN);
        }

        this.lastRowLength = rowLength;
        if (filteredRow != null) {
            this.updateHistogram(filteredRow);
        } else {
            this.updateHistogramFor(type, row, previousRow);
        }

        if (type == FilterType.FILTER_NONE) {
            this.entropies[type.val] = this.entropy();
        } else {
            this.costs[type.val] = this.meanCost();
        }

    }

    // Weighs each byte value by its distance from zero, treating values above 127 as negative.
    public double meanCost() {
        int sum = 0;

        for (int value = 1; value < 128; ++value) {
            sum += this.histogram[value] * value;
        }

        // Values 128 to 255 get a weight of 256 minus the value, so 0xFD counts 3, the same as +3,
        // and 0x80 counts 128. Zero bytes add nothing.
        int index = 128;
        for (int weight = 128; weight > 0; --weight) {
            sum += this.histogram[index] * weight;
            ++index;
        }

        return (double) sum / imageInfo.k;
    }

    /**
     * Shannon entropy in bits, with imageInfo.k as the total count: the sum of n*ln(n/k) is scaled
     * by -1/(k ln 2). If a single value accounts for all k bytes, its term is k*ln(1)=0 and the
     * result is 0. A negative result is clamped to 0.
     */
    public final double entropy() {
        double inverseLength = 1.0D / imageInfo.k;
        double logInverse = Math.log(inverseLength);
        double sum = 0.0D;

        for (int count : this.histogram) {
            if (count > 0) {
                double weight = count;
                sum += (Math.log(weight) + logInverse) * weight;
            }
        }

        sum *= inverseLength * entropyScale;
        if (sum < 0.0D) {
            sum = 0.0D;
        }

        return sum;
    }

    /**
     * Counts bytes 1 to imageInfo.k - 1 of a row that is already filtered; byte 0 is not counted.
     */
    public void updateHistogram(byte[] filteredRow) {
        Arrays.fill(this.histogram, 0);

        for (int i = 1; i < this.imageInfo.k; ++i) {
            ++this.histogram[filteredRow[i] & 255];
        }

    }

    /**
     * Counts the residuals, modulo 256, that the given filter would produce over bytes 1 to
     * imageInfo.k. For the first imageInfo.j bytes the left neighbour is taken as 0; after that,
     * left trails i by imageInfo.j. For SUB, byte 10 with a left byte of 250 gives (10 - 250) &
     * 255 = 16.
     */
    public final void updateHistogramFor(FilterType type, byte[] row, byte[] previousRow) {
        Arrays.fill(this.histogram, 0);
        int length = imageInfo.k;
        switch (type) {
            case FILTER_UP:
                for (int i = 1; i <= this.imageInfo.k; ++i) {
                    ++this.histogram[row[i] - previousRow[i] & 255];
                }

                return;
            case FILTER_AVERAGE:
                for (int i = 1; i <= this.imageInfo.j; ++i) {
                    ++this.histogram[(row[i] & 255) - (previousRow[i] & 255) / 2 & 255];
                }

                for (int i = this.imageInfo.j + 1, left = 1; i <= length; ++i, ++left) {
                    ++this.histogram[(row[i] & 255) - ((previousRow[i] & 255) + (row[left] & 255)) / 2 & 255];
                }

                return;
            case FILTER_NONE:
                for (int i = 1; i <= length; ++i) {
                    ++this.histogram[row[i] & 255];
                }

                return;
            case FILTER_PAETH:
                for (int i = 1; i <= this.imageInfo.j; ++i) {
                    ++this.histogram[com.fenlerex.screen.recorder.picture.pngj.f.b(row[i], 0, previousRow[i] & 255, 0)];
                }

                for (int i = this.imageInfo.j + 1, left = 1; i <= length; ++i, ++left) {
                    ++this.histogram[com.fenlerex.screen.recorder.picture.pngj.f.b(row[i], row[left] & 255,
                            previousRow[i] & 255, previousRow[left] & 255)];
                }

                return;
            case FILTER_SUB:
                for (int i = 1; i <= this.imageInfo.j; ++i) {
                    ++this.histogram[row[i] & 255];
                }

                for (int i = this.imageInfo.j + 1, left = 1; i <= length; ++i, ++left) {
                    ++this.histogram[row[i] - row[left] & 255];
                }

                return;
            default:
                throw new PngjExceptionInternal("Bad filter:" + type);
        }
    }

    /**
     * Each index's cost is its stored mean residual or, if only an entropy H is stored, (2^H -
     * 1)/2, so H = 3 gives 3.5. Indices with neither are skipped. Each cost is smoothed as
     * 0.7*previous + 0.3*cost*weight: previous 1.0, cost 2.0 and weight 0.97 give 1.282. Every
     * evaluated index is updated, not only the winner. Ties keep the lower index, and index 0 is
     * returned if no index was evaluated.
     */
    public FilterType selectFilter() {
        int best = 0;
        double bestCost = Double.MAX_VALUE;

        for (int index = 0; index < 5; ++index) {
            double cost;
            if (!Double.isNaN(this.costs[index])) {
                cost = this.costs[index];
            } else {
                if (Double.isNaN(this.entropies[index])) {
                    continue;
                }

                cost = (Math.pow(2.0D, this.entropies[index]) - 1.0D) * 0.5D;
            }

            double weighted = cost * this.weightedCosts[index];
            double smoothed = this.smoothing * this.smoothedCosts[index] + (1.0D - this.smoothing) * weighted;
            this.smoothedCosts[index] = smoothed;
            if (smoothed < bestCost) {
                best = index;
                bestCost = smoothed;
            }
        }

        this.selectedFilter = best;
        return FilterType.getByVal(best);
    }

    public void addLine(FilterType type, byte[] row, byte[] previousRow, int rowLength) {
        this.accumulate(type, null, row, previousRow, rowLength);
    }
}
