/*
 * Plain stand-in for iFlytek MSC's SpeechUtility (the SDK and its cloud dictation service are not
 * served here): it keeps the app id it is given.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    @Override
    public String toString() {
        return "SpeechUtility[" + params + "]";
    }
}
