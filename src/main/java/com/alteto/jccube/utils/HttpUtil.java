/*
 * Performs a blocking form POST over HttpURLConnection: serverUrl first swaps in the server from
 * the jccube.server system property if set, the params go out as a UTF-8 urlencoded body, and the
 * whole response body is read into memory and decoded as UTF-8. Being synchronous, postSync must
 * not run on the main thread, where Android forbids network calls.
 */
package com.alteto.jccube.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxParams;

public class HttpUtil {

    /**
     * Names the API server to use instead of the one in the coded URLs, e.g.
     * http://127.0.0.1:8080; the coded URL's path and query are kept.
     */
    public static final String SERVER_PROPERTY = "jccube.server";

    /**
     * Posts the form and returns the answer's body. Any failure, an HTTP status other than 200
     * included, is thrown as an unchecked exception.
     */
    public static String postSync(String url, AjaxParams params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            // Timeouts are in milliseconds: 10 s to connect and 20 s between reads.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.getParamString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            // Checked IO failures are wrapped with the url as the message, so callers see only
            // unchecked exceptions.
            throw new IllegalStateException(url, e);
        } finally {
            if (conn != null) {
                // Runs on every path, the non-200 throw included.
                conn.disconnect();
            }
        }
    }

    static String serverUrl(String url) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        // getFile keeps the path and query: with the property set to a server base, a url with
        // path /api/x and query id=1 becomes that base followed by /api/x?id=1. An empty property
        // counts as unset, and a malformed url throws MalformedURLException, an IOException.
        return server + new URL(url).getFile();
    }
}
