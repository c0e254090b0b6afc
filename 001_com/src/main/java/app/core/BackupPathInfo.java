package app.core;

/**
 * A target folder the user picked for automatic backup, and the account it is on.
 */
public class BackupPathInfo {
    public String accountPath;
    public String folderPath;
}
