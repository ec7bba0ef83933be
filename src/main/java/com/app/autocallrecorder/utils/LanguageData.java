/*
 * Fixed table that the language picker reads by index. Each entry pairs a locale code with the
 * label shown for it.
 */
package com.app.autocallrecorder.utils;

/**
 * The languages offered by the picker. Entry 0 stands for the device's default language.
 */
public class LanguageData {

    public static final Language[] LANGUAGES = {
            new Language("", "Device language"),
            new Language("en", "English"),
            new Language("hi", "हिन्दी (Hindi)")
    };

    public static class Language {
        public final String CODE;
        public final String LANGUAGE;

        /**
         * The constructor is package-private, so entries are built only inside this package.
         */
        Language(String code, String language) {
            CODE = code;
            LANGUAGE = language;
        }
    }
}
