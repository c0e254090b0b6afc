package app.core;

/**
 * Stand-in for the app's account sign-in service (not rebuilt: sign-in services get a plain
 * stand-in): no account can sign in here, so the user is never logged in and pages for signed-in
 * users stay hidden.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return false;
    }
}
