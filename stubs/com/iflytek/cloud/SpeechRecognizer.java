/*
 * Plain stand-in for iFlytek MSC's SpeechRecognizer. There is no microphone or cloud dictation
 * here: words are "heard" only when a test's own call to hear(segments) gives them. After
 * listening stops, later on the main thread as the SDK answers, each heard segment comes back as
 * dictation JSON (sn, ls, ws[].cw[].w, as the SDK sends it), followed by the last, empty result;
 * with nothing heard the listener gets error 10118.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

    private static final LinkedList<String[]> HEARD = new LinkedList<String[]>();

    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    /** The words the next listening session picks up, one result for each segment. */
    public static void hear(String... segments) {
        HEARD.add(segments);
    }

    /** Domain, language and accent change nothing here: the heard words are given as text. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * Records nothing and never stops on its own: onVolumeChanged is never called and results come
     * only after stopListening, whereas the SDK reports volume and can end a session on silence.
     */
    public int startListening(RecognizerListener l) {
        listener = l;
        l.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        final RecognizerListener l = listener;
        if (l == null) {
            return;
        }
        listener = null;
        l.onEndOfSpeech();
        final String[] heard = HEARD.poll();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (heard == null) {
                    l.onError(new SpeechError(SpeechError.ERROR_NO_MATCH));
                    return;
                }
                for (int i = 0; i < heard.length; i++) {
                    l.onResult(new RecognizerResult(dictation(i + 1, false, heard[i])), false);
                }
                l.onResult(new RecognizerResult(dictation(heard.length + 1, true, "")), true);
            }
        });
    }

    private static String dictation(int sn, boolean last, String text) {
        try {
            JSONArray ws = new JSONArray();
            if (text.length() > 0) {
                JSONArray cw = new JSONArray().put(new JSONObject().put("sc", 0).put("w", text));
                ws.put(new JSONObject().put("bg", 0).put("cw", cw));
            }
            return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
