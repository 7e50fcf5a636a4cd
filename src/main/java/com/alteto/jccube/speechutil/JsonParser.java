/*
 * Turns the recogniser's JSON result into plain text through one static method that never throws.
 */
package com.alteto.jccube.speechutil;

import com.alteto.jccube.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the dictation results of the iFlytek recogniser.
 */
public class JsonParser {

    /**
     * Joins the best candidate of each word: {"ws":[{"cw":[{"w":"居民"}]},{"cw":[{"w":"消费"}]}]}
     * gives "居民消费". Text that is not such JSON gives what was read before the fault.
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            // A missing ws array, or a word whose cw array is missing or empty, raises
            // JSONException, which is logged and ends the loop with the words already joined.
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                ret.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            LogUtil.w("dictation result", e);
        }
        return ret.toString();
    }
}
