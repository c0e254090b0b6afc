package com.pelvorix.fenlerex.explorer.netfs.utils;

import android.util.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers for HTTP requests of the network file systems.
 */
public class HttpUtils {

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /** Sets the pairs {name, value, name, value, ...} as the post's form body. */
    public static void setParameters(HttpPost post, Object[] params) throws UnsupportedEncodingException {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            pairs.add(new BasicNameValuePair(String.valueOf(params[i]), String.valueOf(params[i + 1])));
        }
        post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
    }

    /** url followed by "?name=value&..." for the pairs {name, value, ...}, the values URL-encoded when encode is set. */
    public static String buildGetUrl(String url, Object[] params, boolean encode) {
        StringBuilder sb = new StringBuilder(url);
        for (int i = 0; i + 1 < params.length; i += 2) {
            String value = String.valueOf(params[i + 1]);
            try {
                value = encode ? URLEncoder.encode(value, "UTF-8") : value;
            } catch (UnsupportedEncodingException e) {
            }
            sb.append(i == 0 && url.indexOf('?') < 0 ? '?' : '&').append(params[i]).append('=').append(value);
        }
        return sb.toString();
    }

    /** The number under key, or 0 when there is none. */
    public static int getInt(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The response's body as UTF-8 text, or null when it has none. */
    public static String readResponse(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
    }
}
