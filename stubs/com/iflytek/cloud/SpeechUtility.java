/*
 * Plain stand-in for iFlytek MSC's SpeechUtility (the SDK and its cloud dictation service are not
 * served here): there is no SDK to set up with the app id.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
