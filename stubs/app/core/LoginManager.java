package app.core;

/**
 * Stand-in for the app's account sign-in service (not rebuilt: sign-in services get a plain
 * stand-in): it keeps the one local account that the sign-in dialog (AuthDialog) signs in with the
 * token CloudAccountChecker gives; until then, or when the dialog gets no token, nobody is logged
 * in and the pages for signed-in users stay hidden.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private AuthDialog activeDialog;
    private int state;
    private String token;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return state == 1 && token != null;
    }

    /** The sign-in dialog that waits for activity results. */
    public void setActiveDialog(AuthDialog dialog) {
        activeDialog = dialog;
    }

    public AuthDialog getActiveDialog() {
        return activeDialog;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** The signed-in user, or null. */
    public String getCurrentUser() {
        return isLoggedIn() ? token : null;
    }

    /** The signed-in user's folder on the cloud drive. */
    public String getUserRootPath() {
        return "pcs://" + token;
    }
}
