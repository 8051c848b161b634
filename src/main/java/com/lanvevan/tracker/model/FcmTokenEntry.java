package com.lanvevan.tracker.model;

/**
 * The push tokens sent on login and logout, built by the app.
 */
public class FcmTokenEntry {
    /**
     * Either token may be null, and toString then prints the text "null" for it.
     */
    private String oldToken;
    private String newToken;

    @Override
    public String toString() {
        // Both tokens are printed in full, so logging this object puts the tokens in the log.
        return "FcmTokenEntry{oldToken=" + oldToken + ", newToken=" + newToken + "}";
    }

    public String getOldToken() { return oldToken; }
    public void setOldToken(String oldToken) { this.oldToken = oldToken; }
    public String getNewToken() { return newToken; }
    public void setNewToken(String newToken) { this.newToken = newToken; }
}
