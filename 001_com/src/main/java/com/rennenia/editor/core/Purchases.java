package com.rennenia.editor.core;

/**
 * The languages the editor highlights; those that require premium open the purchase prompt
 * instead while the app is unpaid.
 */
public class Purchases {
    public static final Purchase[] purchases = {
            new Purchase("Text", false),
            new Purchase("Java", false),
            new Purchase("JavaScript", false),
            new Purchase("HTML", false),
            new Purchase("CSS", false),
            new Purchase("XML", false),
            new Purchase("JSON", false),
            new Purchase("Markdown", false),
            new Purchase("Python", true),
            new Purchase("C/C++", true),
            new Purchase("PHP", true),
            new Purchase("SQL", true),
    };

    public static class Purchase {
        public final String name;
        public final boolean requiresPremium;

        Purchase(String name, boolean requiresPremium) {
            this.name = name;
            this.requiresPremium = requiresPremium;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
