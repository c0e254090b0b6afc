package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.WebUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fenlerex.explorer.netfs.utils.HttpUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Stand-in for the cloud drive's token service (a remote sign-in service, not rebuilt): it signs
 * one local account in. The authorization code the sign-in page handed back ("auth_code:CODE",
 * as AuthDialog passes it) is exchanged with the cloud service the settings name
 * ("service_url_pcs" + "/token") for the token it issues, kept as the local account's token when
 * save is set; a sign-in without a code, or with one the service refuses, gets none.
 */
public class CloudAccountChecker {
    private static final String TOKEN_KEY = "cloud_local_account_token";

    public static String requestAccessToken(Context context, String authCode, boolean save, String user, String password) {
        String code = authCode != null && authCode.startsWith("auth_code:") ? authCode.substring("auth_code:".length()) : null;
        String service = ConfigUtil.getServiceUrl("pcs");
        if (TextUtils.isEmpty(code) || "null".equals(code) || service == null) {
            return null;
        }
        String token;
        try {
            HttpPost post = new HttpPost(service + "/token");
            HttpUtils.setParameters(post, new Object[]{"grant_type", "authorization_code", "code", code});
            HttpResponse response = WebUtils.createHttpClient(null).execute(post);
            String answer = HttpUtils.readResponse(response);
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            token = new JSONObject(answer).getString("access_token");
        } catch (Exception e) {
            return null;
        }
        if (save) {
            AppSettings.getInstance().putString(TOKEN_KEY, token);
        }
        return token;
    }

    /**
     * Signs the local account in with the code, as requestAccessToken does; the account's name (the
     * one saved on this device, else "local"), or null when the code is refused.
     */
    public static String getAccountByAuthCode(Context context, String authCode, boolean save) {
        if (requestAccessToken(context, authCode, save, null, null) == null) {
            return null;
        }
        String account = AppSettings.getInstance().getLoginAccount(0L);
        return TextUtils.isEmpty(account) ? "local" : account;
    }

    /** The token the local account was signed in with and kept, or null when it never was. */
    public static String getSavedToken() {
        String token = AppSettings.getInstance().getString(TOKEN_KEY);
        return TextUtils.isEmpty(token) ? null : token;
    }

    /**
     * Signs the local account in with what a third-party sign-in page gave back, encrypted
     * ("auth_code:..." or "thirdpart:...", as PcsThirdPartOAuth passes it), exchanged as a code, and
     * keeps it as a pcs:// network location (announcing the edited one); the account's name, or
     * null when the credential is empty or refused.
     */
    public static String login(Context context, String credential, boolean edit, String originalPath, String displayName) {
        int colon = credential == null ? -1 : credential.indexOf(':');
        String account = colon < 0 ? null : getAccountByAuthCode(context, "auth_code:" + CommonUtils.decryptWithDefault(credential.substring(colon + 1)), true);
        if (account == null) {
            return null;
        }
        if (edit && originalPath != null) {
            AppSettings.getInstance().updateNetServer(originalPath, !account.equalsIgnoreCase(PathUtils2.getNetUserName(originalPath)));
        }
        AppSettings.getInstance().addNetPath(PathUtils2.buildNetPath("pcs", account, "fake", "/"), TextUtils.isEmpty(displayName) ? account : displayName);
        return account;
    }
}
