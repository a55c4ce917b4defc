// Stand-in for the Kontakt.io SDK: initialize records the API key and does nothing else.
package com.kontakt.sdk.android.common;

public class KontaktSDK {
    private static String sApiKey;

    public static void initialize(String apiKey) {
        sApiKey = apiKey;
    }
}
