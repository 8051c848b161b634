package com.lanvevan.tracker.model;

/**
 * The app's language and country, built by the app from its locale.
 */
public class LanguageMetaEntry {
    /**
     * Both fields stay null until set, and nothing here checks their form.
     */
    private String language;
    private String country;

    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
}
