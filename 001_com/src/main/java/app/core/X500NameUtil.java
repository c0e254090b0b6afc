/*
 * Turns relative distinguished names into escaped text and compares them. appendRdn and
 * appendAttribute write type=value pairs. valueToString escapes string values and writes other
 * values in a '#' form. equalNames compares names attribute by attribute, and equalAttributes
 * matches two values by their canonicalize results, which strip escaped edge spaces and collapse
 * runs of spaces.
 */
package app.core;

import java.io.IOException;
import java.util.Hashtable;

import org.bouncycastle.util.Strings;

public class X500NameUtil {
    /**
     * Multi-valued names are joined with '+', so two pairs give "A=x+B=y". A single-valued name
     * with no first attribute appends nothing.
     */
    public static void appendRdn(
            StringBuffer               buf,
            RelativeDistinguishedName rdn,
            Hashtable                 oidSymbols)
    {
        if (rdn.isMultiValued())
        {
            PairSequence2[] atv = rdn.getAttributes();
            boolean              firstAtv = true;

            for (int j = 0; j != atv.length; j++)
            {
                if (firstAtv)
                {
                    firstAtv = false;
                }
                else
                {
                    buf.append('+');
                }

                appendAttribute(buf, atv[j], oidSymbols);
            }
        }
        else
        {
            if (rdn.getFirst() != null)
            {
                appendAttribute(buf, rdn.getFirst(), oidSymbols);
            }
        }
    }

    public static void appendAttribute(StringBuffer buf, PairSequence2 av, Hashtable oidSymbols) {
        // The tag's symbol from oidSymbols is used when present, otherwise z() of the tag.
        // Example: symbol CN and value a,b give "CN=a\,b".
        String sym = (String)oidSymbols.get(av.getTag());
        if (sym != null) {
            buf.append(sym);
        } else {
            buf.append(av.getTag().z());
        }

        buf.append('=');
        buf.append(valueToString(av.getValue()));
    }

    /**
     * Values are compared by their canonical text, so different escapings of edge spaces, or
     * different runs of inner spaces, still match.
     */
    private static boolean equalAttributes(PairSequence2 a, PairSequence2 b) {
        if (a == b) {
            return true;
        } else if (a == null) {
            return false;
        } else if (b == null) {
            return false;
        } else if (!a.getTag().equals(b.getTag())) {
            return false;
        } else {
            String aStr = valueToString(a.getValue());
            String bStr = valueToString(b.getValue());
            if (canonicalize(aStr).equals(canonicalize(bStr))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Each byte is masked to 0..255 and taken as one char, so byte -1 becomes U+00FF rather than a
     * negative code.
     */
    private static String toChars(byte[] bs) {
        char[] cs = new char[bs.length];
        for (int i = 0; i != cs.length; ++i) {
            cs[i] = (char) (bs[i] & 0xFF);
        }
        return new String(cs);
    }

    public static String canonicalize(String s) {
        String value = Strings.f(s);
        // A leading '#' marks an encoded value. It is decoded, and if the result is a w it is
        // replaced by its d() text passed through Strings.f.
        if (value.length() > 0 && value.charAt(0) == '#') {
            org.bouncycastle.asn1.q obj = decodeHexValue(value);
            if (obj instanceof org.bouncycastle.asn1.w) {
                String tmp = ((org.bouncycastle.asn1.w) obj).d();
                value = Strings.f(tmp);
            }
        }
        if (value.length() > 1) {
            int start = 0;

            // Escaped spaces are removed in pairs from both ends: "\ ab\ " gives start 2 and end
            // 3, leaving "ab".
            while (start + 1 < value.length() && value.charAt(start) == '\\' && value.charAt(start + 1) == ' ') {
                start += 2;
            }

            int end = value.length() - 1;

            while (end - 1 > 0 && value.charAt(end - 1) == '\\' && value.charAt(end) == ' ') {
                end -= 2;
            }

            if (start > 0 || end < value.length() - 1) {
                value = value.substring(start, end + 1);
            }
        }

        value = collapseSpaces(value);
        return value;
    }

    private static org.bouncycastle.asn1.q decodeHexValue(String str) {
        try {
            return org.bouncycastle.asn1.q.p(org.bouncycastle.util.encoders.d.a(str.substring(1)));
        } catch (IOException e) {
            // A parse IOException is rethrown unchecked, so canonicalize and equalAttributes can
            // throw IllegalStateException.
            throw new IllegalStateException("unknown encoding in name: " + e);
        }
    }

    /**
     * A multi-valued name matches only another multi-valued name with the same count, compared
     * position by position, so the same attributes in another order do not match. A single-valued
     * name matches only a single-valued one, by first attribute.
     */
    public static boolean equalNames(RelativeDistinguishedName dn1, RelativeDistinguishedName dn2) {
        if (dn1.isMultiValued()) {
            if (dn2.isMultiValued()) {
                PairSequence2[] atv1 = dn1.getAttributes();
                PairSequence2[] atv2 = dn2.getAttributes();
                if (atv1.length != atv2.length) {
                    return false;
                }
                for (int j = 0; j != atv1.length; j++) {
                    if (!equalAttributes(atv1[j], atv2[j]))
                        return false;
                }
                return true;
            } else {
                return false;
            }
        }
        if (!dn2.isMultiValued()) {
            PairSequence2 a1 = dn1.getFirst();
            PairSequence2 a2 = dn2.getFirst();
            return equalAttributes(a1, a2);
        }
        return false;
    }


    /**
     * Only spaces are collapsed: "a   b" becomes "a b", while tabs stay. Empty input gives an
     * empty string.
     */
    public static String collapseSpaces(String value)
    {
        StringBuffer result = new StringBuffer();

        if (value.length() != 0)
        {
            char    p = value.charAt(0);

            result.append(p);

            for (int index = 1; index < value.length(); ++index)
            {
                char c = value.charAt(index);

                if (!(p == ' ' && c == ' '))
                {
                    result.append(c);
                }

                p = c;
            }
        }
        return result.toString();
    }

    public static String valueToString(org.bouncycastle.asn1.e value) {
        StringBuffer vBuf = new StringBuffer();
        // String values other than i1 are written as text, with a leading '#' escaped as "\#" so
        // it is not read as the encoded form. Other values are DER-encoded and written as '#'
        // followed by toChars of encoders.d.b of the bytes.
        if ((value instanceof org.bouncycastle.asn1.w) && !(value instanceof org.bouncycastle.asn1.i1)) {
            String v = ((org.bouncycastle.asn1.w) value).d();
            if (v.length() > 0 && v.charAt(0) == '#') {
                vBuf.append("\\" + v);
            } else {
                vBuf.append(v);
            }
        } else {
            try {
                byte[] encoded = value.c().j("DER");
                vBuf.append("#" + toChars(org.bouncycastle.util.encoders.d.b(encoded)));
            } catch (IOException e) {
                throw new IllegalArgumentException("Other value has no encoded form");
            }
        }
        int end = vBuf.length();
        int index = 0;

        // Skips the "\#" just added so its backslash is not escaped again.
        if (vBuf.length() >= 2 && vBuf.charAt(0) == '\\' && vBuf.charAt(1) == '#') {
            index += 2;
        }

        while (index != end) {
            // Each special character gets a backslash, and both index and end move past the
            // insertion, so "a,b" becomes "a\,b".
            if (vBuf.charAt(index) == ',' || vBuf.charAt(index) == '"' || vBuf.charAt(index) == '\\' || vBuf.charAt(index) == '+' || vBuf.charAt(index) == '=' || vBuf.charAt(index) == '<' || vBuf.charAt(index) == '>' || vBuf.charAt(index) == ';') {
                vBuf.insert(index, "\\");
                ++index;
                ++end;
            }
            ++index;
        }

        if (vBuf.length() > 0) {
            int start = 0;
            // Each leading space gets a backslash in front, and start jumps past the new pair, so
            // "  x" becomes "\ \ x".
            while (vBuf.length() > start && vBuf.charAt(start) == ' ') {
                vBuf.insert(start, "\\");
                start += 2;
            }
        }

        index = vBuf.length() - 1;

        // Trailing spaces are escaped from the end backwards. After an insert, index-- lands on
        // the character before the backslash, so "x  " becomes "x\ \ ".
        while (index >= 0 && vBuf.charAt(index) == ' ') {
            vBuf.insert(index, '\\');
            index--;
        }

        return vBuf.toString();
    }
}
