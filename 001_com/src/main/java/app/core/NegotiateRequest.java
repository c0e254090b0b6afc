/*
 * Writes the body of an SMB1 negotiate request that offers SMB2 dialects. The body is a word count
 * of 0, then the byte count, then each dialect string preceded by format byte 2. "SMB 2.002" is
 * always offered. "SMB 2.???" is added unless the configured set is exactly SMB 2.0.2 alone, which
 * includes the case of an empty set.
 */
package app.core;

import com.hierynomus.mssmb2.SMB2Dialect;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NegotiateRequest extends com.hierynomus.mssmb.b {

    private Set<SMB2Dialect> dialects;
    /**
     * Construct a new Request.
     *
     */
    public NegotiateRequest(Set<SMB2Dialect> dialects) {
        this.dialects = dialects;
    }

    @Override
    public void e(SmbBuffer buffer) {
        buffer.j((byte) 0);

        List<String> writtenStrings = new ArrayList<>();
        writtenStrings.add("SMB 2.002");
        if (dialects.size() > 1 || !dialects.contains(SMB2Dialect.SMB_2_0_2)) {
            writtenStrings.add("SMB 2.???");
        }

        // byte + length of the string
        int bufferLength = 0;
        for (String samDialect : writtenStrings) {
            // One byte for the format marker, the characters, and one byte after them. For
            // example, "SMB 2.002" counts 1 + 9 + 1 = 11, and both strings together give 22.
            bufferLength += 1 + samDialect.length() + 1;
        }
        buffer.s(bufferLength);

        // Content follows now
        for (String samDialect : writtenStrings) {
            // The string format in our dialect strings is 2 here.
            buffer.j((byte) 2);
            buffer.m(samDialect, SmbStrings.dialectCharset);
        }

        a_5.d(buffer.V());
    }

    @Override
    public String toString() {
        return "SMB_COM_NEGOTIATE";
    }
}
