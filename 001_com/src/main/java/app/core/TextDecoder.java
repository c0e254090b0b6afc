package app.core;

/**
 * Finds a text's charset by running the bytes through every charset's state machine (BaseDecoder)
 * at once: a machine that errs drops out, one that sees a sequence only its charset has wins, and
 * the last one left wins. When the data ends with several left, done() picks the likeliest;
 * EUC-JP among the EUC sets when kana (rows 0xA4, 0xA5) make up a quarter of the two-byte
 * characters. The answer goes to onText once; decoded is true from then on.
 */
public abstract class TextDecoder {
    /** Likeliest first; GB18030 and windows-1252 accept nearly any byte, so they come last. */
    private final BaseDecoder[] decoders = {new Gb2312Tables(), new EucJpStateModel(), new CharsetTable(),
            new ShiftJisDecoder(), new Iso2022KrCodec(), new CharsetStateTables(), new HzGb2312Charset(),
            new GbCharsetSpec(), new TableConfig()};
    private final int[] states = new int[decoders.length];
    private final boolean[] alive = new boolean[decoders.length];
    private final CharFrequencyModel sampler = new CharFrequencyModel();
    private final int cacheLength;
    private long fed;
    protected boolean decoded;

    public TextDecoder() {
        this(-1);
    }

    /**
     * @param cacheLength how many bytes are looked at before the likeliest charset is reported;
     *                    -1 for all of them.
     */
    public TextDecoder(int cacheLength) {
        this.cacheLength = cacheLength;
        java.util.Arrays.fill(alive, true);
    }

    public abstract void onText(String text);

    protected void decode(byte[] data, int length) {
        if (decoded) {
            return;
        }
        for (int i = 0; i < length; i++) {
            int left = 0;
            int last = -1;
            for (int j = 0; j < decoders.length; j++) {
                if (!alive[j]) {
                    continue;
                }
                int state = BaseDecoder.nextState(decoders[j], data[i], states[j]);
                if (state == BaseDecoder.STATE_MATCH) {
                    report(decoders[j].getName());
                    return;
                }
                if (state == BaseDecoder.STATE_ERROR) {
                    alive[j] = false;
                } else {
                    states[j] = state;
                    left++;
                    last = j;
                }
            }
            if (left <= 1) {
                report(left == 1 ? decoders[last].getName() : null);
                return;
            }
        }
        sampler.feed(data, length);
        fed += length;
        if (cacheLength >= 0 && fed >= cacheLength) {
            done();
        }
    }

    /** The data has ended: reports the likeliest charset still left. */
    public void done() {
        if (decoded) {
            return;
        }
        String best = null;
        for (int j = 0; j < decoders.length; j++) {
            if (alive[j]) {
                String name = decoders[j].getName();
                if (best == null) {
                    best = name;
                }
                if ("EUC-JP".equals(name) && sampler.hasMinimalSamples()
                        && 4 * 2 * (sampler.histogram1[0xA4 - 0xA1] + sampler.histogram1[0xA5 - 0xA1])
                        >= sampler.sampleCount) {
                    best = name;
                    break;
                }
            }
        }
        report(best);
    }

    private void report(String charset) {
        decoded = true;
        if (charset != null) {
            onText(charset);
        }
    }
}
