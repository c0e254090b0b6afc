/*
 * Turns a byte range of WebVTT text into a SubtitleCueList: the bytes go into a reusable text
 * buffer, the header is checked and skipped, and CueParser then fills the shared builder one cue
 * at a time until it reports no more.
 */
package app.core;

import android.text.TextUtils;

import com.google.android.exoplayer.ParserException;

import java.util.ArrayList;

public final class WebVttParser implements ParserFactory
{
    /**
     * Buffer, builder and parser are reused across calls, so parse calls on one instance must not
     * overlap.
     */
    private final CueParser cueParser;
    private final com.google.android.exoplayer.util.g textBuffer;
    private final Cue.CueBuilder cueBuilder;

    public WebVttParser()
    {
        this.cueParser = new CueParser();
        this.textBuffer = new com.google.android.exoplayer.util.g();
        this.cueBuilder = new Cue.CueBuilder();
    }

    @Override
    public final boolean supportsMimeType(String mimeType)
    {
        return "text/vtt".equals(mimeType);
    }

    @Override
    public final SubtitleCueList parse(byte[] input, int offset, int length) throws ParserException
    {
        this.textBuffer.e(input, length + offset);
        this.textBuffer.f(offset);
        // Clears builder state left from an earlier parse.
        this.cueBuilder.reset();
        WebvttParseUtil.checkHeader(this.textBuffer);
        // skip the remaining header lines up to the first empty line
        while (!TextUtils.isEmpty(this.textBuffer.d()))
        {
        }
        ArrayList<Cue> cueList = new ArrayList<>();
        while (this.cueParser.parseCue(this.textBuffer, this.cueBuilder))
        {
            cueList.add(this.cueBuilder.build());
            // Reset after each build so the next cue starts empty.
            this.cueBuilder.reset();
        }
        return new SubtitleCueList(cueList);
    }
}
