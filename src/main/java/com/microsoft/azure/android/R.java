package com.microsoft.azure.android;

/**
 * Dummy android resource file.
 */

public final class R {

    private R() {}

    public static final class string {

        private string() {}

        public static final int dummyString = 0x7f0f023f;
    }
}
