package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Identifies this install to the app's web pages: the signing certificate's hash, a token made
 * from it and the package, and the language code.
 */
public class SignatureHelper {

    /** Base64 of the MD5 of the first signing certificate, or null when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            return Base64.encodeToString(md5, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Hex MD5 of the package name and the signature hash. */
    public static String getToken(Context context) {
        try {
            byte[] d = MessageDigest.getInstance("MD5")
                    .digest((context.getPackageName() + ":" + getSignatureHash(context)).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Language and country of the current locale, as "en_US". */
    public static String getLanguageCode(Context context) {
        Locale l = context.getResources().getConfiguration().getLocales().get(0);
        return l.getCountry().isEmpty() ? l.getLanguage() : l.getLanguage() + "_" + l.getCountry();
    }
}
