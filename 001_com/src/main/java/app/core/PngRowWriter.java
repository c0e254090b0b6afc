/*
 * Holds the shared machinery for writing PNG rows: writeRow opens a zlib compressor on its first
 * call, advances the row counter and hands each raw row to the subclass's processRow. applyFilter
 * turns a raw row into a filtered one against the previous row, and writeAndCount compresses a
 * filtered row and tallies its filter type. Output stream, buffer size, compression level and
 * strategy are read only when the compressor is created, so set them before the first writeRow.
 */
package app.core;

import com.fenlerex.screen.recorder.picture.pngj.FilterType;
import com.fenlerex.screen.recorder.picture.pngj.PngjOutputException;

import java.io.OutputStream;

/**
 * Base class for writing a png image from Java.
 */
public abstract class PngRowWriter {
    protected final com.fenlerex.screen.recorder.picture.pngj.c imgInfo;
    final protected int bytesPerRow; // bytes per row
    /**
     * Index 0 of every row array holds the filter type written by applyFilter; pixel bytes sit at
     * indices 1 to bytesPerRow.
     */
    final protected int bytesPerRowWithFilter; // rowbytes+1
    final protected int bytesPerPixel;
    private BlockOutputStream compressorStream;
    protected int compressionLevel = 6;
    protected int compressionStrategy = 0;
    /**
     * Starts at -1 so the first writeRow raises it to 0 before processRow runs.
     */
    protected int rowNum;
    protected boolean initialized = false;
    protected FilterType filterType;
    /**
     * One counter per PNG filter type 0 to 4, indexed by the filter byte at the start of each
     * written row.
     */
    private int[] filterCounts = new int[5];
    private OutputStream outputStream;
    private int bufferSize = 32 * 1000;

    public PngRowWriter(com.fenlerex.screen.recorder.picture.pngj.c imgInfo) {
        this.imgInfo = imgInfo;
        bytesPerRow = imgInfo.k; //rowbytes
        bytesPerRowWithFilter = bytesPerRow + 1;
        bytesPerPixel = imgInfo.j;
        rowNum = -1;
        filterType = FilterType.FILTER_DEFAULT;
    }

    public void close() {
        if (compressorStream != null)
            compressorStream.close();
    }

    /**
     * Applies a predictive filter to current row.
     * <p>
     * Byte 0 of the returned row holds the filter type.
     */
    protected final byte[] applyFilter(FilterType filterType, byte[] rowb, byte[] rowbprev, byte[] filtered) {
        // For FILTER_NONE the caller's row is returned itself, so its byte 0 is overwritten with
        // the filter value and nothing is copied.
        if (filterType == FilterType.FILTER_NONE) {
            filtered = rowb;
        }
        filtered[0] = (byte) filterType.val;
        switch (filterType) {
            case FILTER_NONE:
                break;
            case FILTER_SUB:// recon(x) + recon(a)
                // The first pixel's bytes have no left neighbour and are copied; each later byte
                // subtracts the one bytesPerPixel before it, so with 3 bytes per pixel index 4
                // pairs with index 1.
                for (int i = 1; i <= bytesPerPixel; i++) {
                    filtered[i] = rowb[i];
                }
                for (int i = bytesPerPixel + 1, j = 1; i <= bytesPerRow; i++, j++) {
                    filtered[i] = (byte) (rowb[i] - rowb[j]);
                }
                break;
            case FILTER_UP:// recon(x) + recon(b)
                for (int i = 1; i <= bytesPerRow; i++) {
                    filtered[i] = (byte) (rowb[i] - rowbprev[i]);
                }
                break;
            case FILTER_AVERAGE:// recon(x) + (recon(a) + recon(b)) / 2
                // The first pixel's missing left neighbour counts as 0; bytes are masked to 0..255
                // before averaging, so above 200 and left 101 give a predictor of (200 + 101) / 2
                // = 150.
                for (int i = 1; i <= bytesPerPixel; i++) {
                    filtered[i] = (byte) (rowb[i] - (rowbprev[i] & 0xFF) / 2);
                }
                for (int i = bytesPerPixel + 1, j = 1; i <= bytesPerRow; i++, j++) {
                    filtered[i] = (byte) (rowb[i] - ((rowbprev[i] & 0xFF) + (rowb[j] & 0xFF)) / 2);
                }
                break;
            case FILTER_PAETH:// recon(x) + paeth(recon(a), recon(b), recon(c))
                for (int i = 1; i <= bytesPerPixel; i++) {
                    filtered[i] = (byte) com.fenlerex.screen.recorder.picture.pngj.f.b(rowb[i], 0, rowbprev[i] & 0xFF, 0);
                }
                for (int i = bytesPerPixel + 1, j = 1; i <= bytesPerRow; i++, j++) {
                    filtered[i] = (byte) com.fenlerex.screen.recorder.picture.pngj.f.b(rowb[i], (rowb[j] & 0xFF),
                            (rowbprev[i] & 0xFF), (rowbprev[j] & 0xFF));
                }
                break;
            default:
                throw new PngjOutputException("Filter type not recognized: " + filterType);
        }

        return filtered;
    }

    /**
     * Picks a filter type from the image properties.
     */
    protected FilterType selectFilter() {
        // First match wins: NONE if g is set, c is below 8 or a() is under 1024; then SUB if b is
        // 1, UP if a is 1, otherwise PAETH.
        if (imgInfo.g || imgInfo.c < 8)
            return FilterType.FILTER_NONE;
        if (imgInfo.a() < 1024)
            return FilterType.FILTER_NONE;
        if (imgInfo.b == 1)
            return FilterType.FILTER_SUB;
        if (imgInfo.a == 1)
            return FilterType.FILTER_UP;
        return FilterType.FILTER_PAETH;
    }

    public final FilterType getFilterType() {
        return filterType;
    }

    protected final void ensureInitialized() {
        if (!initialized) {
            initDeflater();
            initialized = true;
        }
    }

    protected void initDeflater() {
        com.fenlerex.screen.recorder.picture.pngj.a_2 buffer =
                new com.fenlerex.screen.recorder.picture.pngj.a_2(outputStream, bufferSize);
        if (compressorStream != null)
            return;
        compressorStream = new ZlibStream(buffer, bytesPerRowWithFilter, imgInfo.b(), compressionLevel,
                compressionStrategy);
    }

    public boolean isLastRow() {
        return rowNum == imgInfo.b - 1;
    }

    public final void writeRow(byte[] imgrow) {
        if (!initialized)
            ensureInitialized();
        // Advanced before processRow so subclasses and isLastRow see the index of the row being
        // processed.
        rowNum++;
        processRow(imgrow);
    }

    protected abstract void processRow(byte[] imgrow);

    public abstract byte[] getRowBytes();

    /**
     * rowb must already carry its filter byte at index 0; the whole array, filter byte included,
     * goes to the compressor.
     */
    protected void writeAndCount(byte[] rowb) {
        compressorStream.write(rowb, 0, rowb.length);
        filterCounts[rowb[0]]++;
    }

    /**
     * Unboxed into an int, so passing null throws NullPointerException.
     */
    public void setCompressionLevel(Integer compressionLevel) {
        this.compressionLevel = compressionLevel;
    }

    public final void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setBufferSize(int bufSize) {
        this.bufferSize = bufSize;
    }

    public final void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
