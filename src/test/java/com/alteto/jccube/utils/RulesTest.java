/*
 * Unit checks of the small rules the network layer keeps. Response succeeds only on rtn_code
 * S00000, and Request adds the z_ prefix only once. HttpUtil rewrites hosts to the test server,
 * and request failures surface as a task toast. JsonParser joins dictation words into one string.
 */
package com.alteto.jccube.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alteto.jccube.AppTestCase;
import com.alteto.jccube.speechutil.JsonParser;
import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends AppTestCase {

    @Test
    public void responseSucceedsOnlyOnS00000AndReadsDataUnderZ() {
        Response ok = new Response("{\"rtn_code\":\"S00000\",\"z_flag\":\"1\",\"z_on\":true,\"z_off\":\"no\",\"z_n\":\"7\"}");
        assertTrue(ok.isSuccess());
        // The name gets the z_ prefix unless it already has it. "1" and true read as true, while
        // "no" and a missing key give false; getDataInt parses the string "7".
        assertTrue(ok.getDataBoolean("flag"));
        assertTrue(ok.getDataBoolean("z_on"));
        assertFalse(ok.getDataBoolean("off"));
        assertFalse(ok.getDataBoolean("missing"));
        assertEquals(7, ok.getDataInt("n"));
        assertFalse(new Response("{}").isSuccess());
        assertFalse(new Response("{\"rtn_code\":\"E00001\"}").isSuccess());
    }

    @Test
    public void requestPrefixesDataOnceAndCarriesTheUser() throws Exception {
        assertEquals("z_name", Request.fKey("name"));
        assertEquals("z_name", Request.fKey("z_name"));
        PrefUtil.putString(app, "userId", "9");
        // Only userId is stored, so the form carries u_id and leaves u_token out; the term is
        // URL-encoded as UTF-8.
        String form = new Request(app, "term", "价格").getParams().getParamString();
        assertTrue(form.contains("u_id=9"));
        assertFalse(form.contains("u_token"));
        assertTrue(form.contains("z_term=" + URLEncoder.encode("价格", "UTF-8")));
        assertTrue(form.contains("z_term_type=android") && form.contains("z_product_type=jcmf"));
    }

    @Test
    public void serverSettingKeepsThePathAndFailuresBecomeTheTaskError() throws Exception {
        // serverUrl keeps path and query but takes scheme and host from SERVER_PROPERTY. With the
        // property cleared the url passes through unchanged, and the property is set back for the
        // rest of the test.
        String coded = "http://203.0.113.10/api/v1/products/search.json?x=1";
        assertEquals(server.url() + "/api/v1/products/search.json?x=1", HttpUtil.serverUrl(coded));
        System.clearProperty(HttpUtil.SERVER_PROPERTY);
        assertEquals(coded, HttpUtil.serverUrl(coded));
        System.setProperty(HttpUtil.SERVER_PROPERTY, server.url());

        try {
            // The test server answers 404 for an unknown API path, and postSync turns that into an
            // IllegalStateException whose message holds the status.
            HttpUtil.postSync("http://203.0.113.10/api/v1/nothing.json", new Request(app).getParams());
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
        // Inside a MyAsyncTask the same failure ends as the generic 处理异常 toast once settle() has
        // run the task.
        new MyAsyncTask(app, false) {
            @Override
            protected String doTask(String... params) {
                return HttpUtil.postSync("http://203.0.113.10/api/v1/nothing.json", new Request(mContext).getParams());
            }
        }.execute();
        settle();
        assertEquals("处理异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dictationJoinsEachWordsBestCandidate() {
        // Each word keeps only its first candidate (居民, not 菊); an empty word list gives "", and
        // so does text that is not JSON.
        assertEquals("居民消费", JsonParser.parseIatResult(
                "{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"居民\"},{\"w\":\"菊\"}]},{\"cw\":[{\"w\":\"消费\"}]}]}"));
        assertEquals("", JsonParser.parseIatResult("{\"sn\":2,\"ws\":[]}"));
        assertEquals("", JsonParser.parseIatResult("oops"));
    }
}
