/*
 * Builds the common query string and HTTP helpers for network calls. buildQueryString fills the
 * static commonParams cache through initCommonParams on first use, copies it, adds the current
 * network type, drops caller-excluded keys (never those in ignoredKeys) and encodes the result
 * with buildQuery. The signmd5 value comes from getSignHash, which hashes the app's first signing
 * certificate in signatureToMd5 and folds the hex digest into a short number in computeHashId.
 * Other helpers create an Apache HTTP client with default timeouts, shut it down, read a response
 * body as UTF-8 and ask the user whether to proceed on a WebView SSL error.
 */
package com.pelvorix.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.fenlerex.screen.recorder.utils.CountryUtils;
import com.fenlerex.screen.recorder.utils.LanguageUtils;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.ui.dialog.AppDialog;

import app.core.SignatureHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class WebUtils {
    /**
     * Filled on the first initCommonParams call and then reused; it is only read or written inside
     * buildQueryString's lock on SignatureHelper.class.
     */
    private static Map<String, String> commonParams = null;
    /**
     * Keys a caller can never exclude: removeIgnoredKeys strips them from the caller's exclusion
     * list, so they stay in every query whenever the cache holds them.
     */
    private static String[] ignoredKeys = new String[]{"pkg", "lc", "model", "tk", "v", "vn"};

    /**
     * Folds a 32-char hex digest into a decimal string: hex chars 8 to 23 are read as two 8-digit
     * numbers, which are summed and masked to 32 bits. For example, a middle part of 00000001
     * followed by 00000002 gives 1 + 2 = "3"; null or shorter input gives "-1".
     */
    private static String computeHashId(String md5) {
        if (md5 != null && md5.length() >= 32) {
            String md5_substr = md5.substring(8, 24);
            long h = 0;
            // h is built from the first 8 hex digits, most significant first; a non-hex char makes
            // parseInt throw, which getSignHash catches.
            for (int i = 0; i < 8; i++) {
                h = (16 * h) + Integer.parseInt(md5_substr.substring(i, i + 1), 16);
            }
            long l = 0;
            for (int i = 8; i < md5_substr.length(); i++) {
                l = (16 * l) + Integer.parseInt(md5_substr.substring(i, i + 1), 16);
            }
            // The mask keeps the low 32 bits, so ffffffff plus 00000001 wraps to "0" instead of
            // 4294967296.
            return String.valueOf((4294967295l) & (h + l));
        }
        return "-1";
    }

    /**
     * Falls back to ISO-8859-1 when encoding is null; an unknown encoding name surfaces as an
     * unchecked IllegalArgumentException.
     */
    private static String urlEncode(String content, String encoding) {
        try {
            return URLEncoder.encode(content, encoding != null ? encoding : "ISO-8859-1");
        } catch (UnsupportedEncodingException problem) {
            throw new IllegalArgumentException(problem);
        }
    }

    /**
     * Joins name=value pairs with & and encodes both sides; the order follows HashMap iteration,
     * so it is not fixed. A null value yields "name=", and {"a":"x y"} gives "a=x+y" because
     * URLEncoder turns spaces into +.
     */
    public static String buildQuery(HashMap<String, String> parameters, String charset) {
        StringBuilder queryBuilder = new StringBuilder();
        for (String name : parameters.keySet()) {
            String value = parameters.get(name);
            name = urlEncode(name, charset);
            value = value == null ? "" : urlEncode(value, charset);
            if (queryBuilder.length() > 0) {
                queryBuilder.append("&");
            }
            queryBuilder.append(name).append("=").append(value);
        }
        return queryBuilder.toString();
    }

    /**
     * Registers http on port 80 and https on 443 over a thread-safe connection manager, with
     * HTTP/1.1 and a UTF-8 content charset; any exception while building falls back to a plain
     * DefaultHttpClient.
     */
    public static HttpClient createHttpClient(HttpParams params) {

        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            // Works on params.copy(), so the settings below do not change the caller's params
            // object.
            final HttpParams apacheParams = (params == null) ? new BasicHttpParams() : params.copy();
            HttpProtocolParams.setVersion(apacheParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(apacheParams, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(apacheParams, registry);
            // A timeout of 0 is treated as unset and replaced by 30000 ms, while a caller's
            // non-zero value is kept. These writes go to the same params object the client is
            // given below.
            if (HttpConnectionParams.getConnectionTimeout(apacheParams) == 0) {
                HttpConnectionParams.setConnectionTimeout(apacheParams, 30000);
            }
            if (HttpConnectionParams.getSoTimeout(apacheParams) == 0) {
                HttpConnectionParams.setSoTimeout(apacheParams, 30000);
            }
            return new DefaultHttpClient(manager, apacheParams);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Returns the lowercase 32-char hex MD5 of the first signature's char string, or null when
     * packageInfo is null or MD5 is unavailable. An empty or null signatures array throws here,
     * and getSignHash catches it.
     */
    private static String signatureToMd5(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return null;
        }
        String signature = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            digest.update(packageInfo.signatures[0].toCharsString().getBytes());
            // 把字节数组转换成16进制字符串
            byte[] res = digest.digest();
            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            StringBuilder sb = new StringBuilder(res.length * 2);
            for (int i = 0; i < res.length; i++) {
                sb.append(hexDigits[(res[i] & 0xf0) >>> 4]);// 取字节中高4位的数字转换, >>>
                // 为逻辑右移，将符号位一起右移
                sb.append(hexDigits[res[i] & 0x0f]);// 取字节中低4位的数字转换
            }
            signature = sb.toString();
        } catch (final NoSuchAlgorithmException unused) {
            // ignore
        }
        return signature;
    }

    /**
     * 获取签名信息， 并转换成自然数短Hash
     */
    public static String getSignHash(final Context context) {

        // Any exception, such as a missing package, returns null, and putIfNotEmpty then leaves
        // signmd5 out. A null digest instead becomes "-1", which is kept.
        try {

            String applicationName = context.getApplicationInfo().packageName;
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(applicationName, PackageManager.GET_SIGNATURES);
            String md5sign = signatureToMd5(packageInfo);

            return computeHashId(md5sign);
        } catch (Exception e) {
            return null;
        }
    }

    public static void shutdownClient(HttpClient client) {
        // Does nothing for a null client or one without a connection manager.
        if (client != null && client.getConnectionManager() != null) {
            client.getConnectionManager().shutdown();
        }
    }

    public static String getQueryString(Context context) {

        // An empty exclusion list means every cached parameter plus the network type is sent.
        return buildQueryString(context, new ArrayList<String>());
    }

    private static String buildQueryString(Context context, List<String> otherIgnoredParams) {
        // The lock covers the one-time fill of the shared commonParams cache and the copy taken
        // from it, so callers on different threads never build it twice or read it half filled.
        synchronized (SignatureHelper.class) {
            // Must run before the removal loop below: it takes the always-kept keys out of the
            // caller's list. The caller's list itself is modified.
            removeIgnoredKeys(otherIgnoredParams);
            HashMap<String, String> req_params = new HashMap<String, String>();

            initCommonParams(context);
            // Works on a copy, so the per-call ntt value and the removals never change
            // commonParams.
            Map<String, String> extension_params = new HashMap<String, String>(
                    commonParams);

            /**
             * 网络类型会变化，不放入commonParams缓存
             */
            putIfNotEmpty("ntt", ConnectionUtils.getNetworkType(context), extension_params);
            // Removes every caller-listed key that survived removeIgnoredKeys; names not present
            // are ignored.
            for (String paramName : otherIgnoredParams) {
                extension_params.remove(paramName);
            }

            for (String k : extension_params.keySet()) {
                putRequestParam(k, extension_params.get(k), req_params);
            }
            // Encodes with UTF-8; as in buildQuery, the parameter order follows HashMap iteration.
            return buildQuery(req_params, "UTF-8");
        }
    }

    /**
     * Confirm calls handler.proceed() and cancel calls handler.cancel(), and each then dismisses
     * the dialog. Below Froyo the method returns without calling the handler.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void showSslErrorDialog(Context context, WebView view, final SslErrorHandler handler, SslError error) {
        /**
         * 8以下版本不做处理
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return;
        }

        final AppDialog dialog = new AppDialog.Builder(context).build();

        // Used when error is null or its primary error is none of the cases below.
        int msgId = R.string.ssl_err_default;
        if (error != null) {
            switch (error.getPrimaryError()) {
                case SslError.SSL_DATE_INVALID:
                    msgId = R.string.ssl_err_date;
                    break;
                case SslError.SSL_EXPIRED:
                    msgId = R.string.ssl_err_expired;
                    break;
                case SslError.SSL_IDMISMATCH:
                    msgId = R.string.ssl_err_name;
                    break;
                case SslError.SSL_INVALID:
                    msgId = R.string.ssl_err_valid;
                    break;
                case SslError.SSL_NOTYETVALID:
                    msgId = R.string.ssl_err_notyet;
                    break;
                case SslError.SSL_UNTRUSTED:
                    msgId = R.string.ssl_err_land;
                    break;
                default:

                    break;
            }
        }
        // The message is the error-specific text followed by the shared info text, separated by
        // one space.
        String message = String.format("%s %s", context.getString(msgId), context.getString(R.string.ssl_err_info));
        dialog.setTitle(R.string.ssl_err_title);
        dialog.setMessage(message);
        dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int which) {
                handler.proceed();
                dialogInterface.dismiss();
            }
        });
        dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
                dialog.dismiss();
            }
        });
        // An outside touch does not close the dialog; the two buttons are where the handler gets
        // its answer.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Fills commonParams only while it is null, so screen size, token, locale and signature hash
     * are captured once and reused even if they later change.
     */
    private static void initCommonParams(Context context) {
        Locale locale;
        if (null == commonParams) {
            commonParams = new HashMap<String, String>();
            locale = LanguageUtils.getSystemLocale();
            putIfNotEmpty("pkg", context.getPackageName(), commonParams);

            putIfNotEmpty("h", String.valueOf(ScreenUtils.getScreenHeight(context)), commonParams);
            putIfNotEmpty("w", String.valueOf(ScreenUtils.getScreenWidth(context)), commonParams);
            // v and vn are fixed values, and both are in ignoredKeys, so callers cannot exclude
            // them.
            putIfNotEmpty("v", String.valueOf(16), commonParams);
            putIfNotEmpty("vn", "1.1.5", commonParams);
            putIfNotEmpty("model", Build.MODEL, commonParams);
            putIfNotEmpty("vendor", Build.MANUFACTURER, commonParams);
            putIfNotEmpty("sdk", String.valueOf(Build.VERSION.SDK_INT), commonParams);
            putIfNotEmpty("dpi", String.valueOf(ScreenUtils.getDpi(context)), commonParams);
            putIfNotEmpty("tk", SignatureHelper.getToken(context), commonParams);
            // A null locale becomes the empty string, which putIfNotEmpty then skips.
            putIfNotEmpty("locale", (null == locale) ? "" : locale.toString(), commonParams);
            putIfNotEmpty("signmd5", getSignHash(context), commonParams);
        }

        if (!TextUtils.isEmpty("") && !commonParams.containsKey("op")) {
            putIfNotEmpty("op", CountryUtils.getMcc(context), commonParams);
        }

        // Checked outside the null guard, so if lc was empty on the first fill it is looked up
        // again on each later call until stored.
        if (!commonParams.containsKey("lc")) {
            putIfNotEmpty("lc", SignatureHelper.getLanguageCode(context), commonParams);
        }
    }

    /**
     * Follows the same rule as putIfNotEmpty, applied to the request map built in
     * buildQueryString.
     */
    private static void putRequestParam(String key, String value, HashMap<String, String> map) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * Stores only non-empty values; null or "" leaves the map untouched and keeps any earlier
     * value for the key.
     */
    private static void putIfNotEmpty(String key, String value, Map<String, String> map) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    public static String readResponseBody(HttpResponse response) throws IOException {
        // Reads the whole entity into memory; null data gives an empty string, and other bytes are
        // decoded as UTF-8.
        byte[] data = EntityUtils.toByteArray(response.getEntity());
        return data != null ? new String(data, "utf-8") : "";
    }

    private static void removeIgnoredKeys(List<String> otherIgnoredParams) {
        // List.remove drops only the first match, so a key the caller listed twice survives once
        // and is then removed from the query after all.
        for (String k : ignoredKeys) {
            otherIgnoredParams.remove(k);
        }
    }
}
