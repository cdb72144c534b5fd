/*
 * Sends ApiRequests calls to a local HTTPS CloudServer on port 443, which runs for the whole
 * class, after saving a signed-in user whose token comes from Tokens. The test sends one text and
 * one favourite, reads both back, deletes them, confirms both lists are empty, then issues a newer
 * token and expects the stored one to be refused. Each callback appends a {data or throwable,
 * code, message} triple to replies, and next() pumps the main looper until a triple arrives. The
 * user must be saved before the first request.
 */
package com.wellelor.network.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.wellelor.clip.beans.CloudClipBean;
import com.wellelor.clip.beans.CloudFavoriteBean;
import com.wellelor.network.client.ResponseCallback;
import com.wellelor.user.UserSettings;
import com.wellelor.user.bean.UserDetailsBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.CloudServer;
import stubserver.Tokens;

// The JDK's TLS, which the stand-in server uses, breaks with Conscrypt as the first provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    private static final String API = "https://storage.example/UserStorage/Api/";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Triples in arrival order; callbacks run on the test thread when next() idles the main
     * looper.
     */
    private final List<Object[]> replies = new ArrayList<>();

    /**
     * Port 443 lets the https URLs reach the server without naming a port.
     */
    @BeforeClass public static void up() throws Exception { CloudServer.start(443); }

    @AfterClass public static void down() { CloudServer.stop(); }

    /**
     * The calls below that need a typed result use an anonymous subclass, which keeps the type
     * argument in its generic superclass where reflection can read it; a plain new Into<Object>()
     * keeps only T.
     */
    private class Into<T> extends ResponseCallback<T> {
        Into() { super(RuntimeEnvironment.getApplication()); }
        @Override public void onSuccess(T data, int code, String msg) { replies.add(new Object[]{data, code, msg}); }
        @Override public void onError(Throwable t, int code, String msg) { replies.add(new Object[]{t, code, msg}); }
    }

    private Object[] next() throws InterruptedException {
        // Polls for up to 1000 × 10 ms = 10 s; sleeping gives the network thread time, and idling
        // runs the callbacks it posted.
        for (int i = 0; i < 1000 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If nothing arrived, remove(0) throws IndexOutOfBoundsException and the test fails.
        return replies.remove(0);
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> body(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    @Test
    public void cloudClipsAndFavouritesRoundTripThenStaleTokenRefused() throws Exception {
        UserDetailsBean user = new UserDetailsBean();
        user.setUserId("13800000000");
        user.setToken(Tokens.issue("13800000000"));
        UserSettings.saveUserDetails(context, user);
        // Reused for every list request, so each read asks for the same page.
        Map<String, Object> page = body("Mode", 1, "Qty", 10, "PageQty", 1);

        ApiRequests.request(context, API + "SetCloudTxtTransmit", body("Mode", 2, "Content", "hello"), new Into<Object>());
        // Slot 1 is the code, and 1 marks success.
        assertEquals(1, next()[1]);
        ApiRequests.request(context, API + "AddCloudTxtCollection",
                body("List", Collections.singletonList(body("Mode", 2, "Content", "fav"))), new Into<Object>());
        assertEquals(1, next()[1]);
        ApiRequests.request(context, API + "GetCloudTxtTransmitList", page, new Into<ArrayList<CloudClipBean>>() { });
        // The id of the first clip is kept to delete that clip later.
        CloudClipBean clip = ((List<CloudClipBean>) next()[0]).get(0);
        assertEquals("hello", clip.getText());
        ApiRequests.request(context, API + "GetCloudTxtCollection", page, new Into<ArrayList<CloudFavoriteBean>>() { });
        assertEquals("fav", ((List<CloudFavoriteBean>) next()[0]).get(0).getText());
        // An overload without a body, sent to another host, returns the stored text as a String.
        ApiRequests.request(context, "https://user.cloudsync.example/UserStorage/Api/GetCloudTxtTransmit", new Into<String>() { });
        assertEquals("hello", next()[0]);

        ApiRequests.request(context, API + "DeleteCloudTxtTransmit",
                Collections.singletonList(body("Id", clip.getId())), new Into<Object>());
        assertEquals("删除成功", next()[2]);
        ApiRequests.request(context, API + "DeleteAllCloudTxtCollection", new Into<Object>());
        assertEquals(1, next()[1]);
        ApiRequests.request(context, API + "GetCloudTxtTransmitList", page, new Into<ArrayList<CloudClipBean>>() { });
        assertEquals(0, ((List<?>) next()[0]).size());
        ApiRequests.request(context, API + "GetCloudTxtCollection", page, new Into<ArrayList<CloudFavoriteBean>>() { });
        assertEquals(0, ((List<?>) next()[0]).size());

        Tokens.issue("13800000000"); // signed in elsewhere: the stored token is stale
        ApiRequests.request(context, API + "GetCloudTxtTransmitList", page, new Into<ArrayList<CloudClipBean>>() { });
        // The refusal comes back with an empty first slot, code 0, and the server's message.
        Object[] refused = next();
        assertNull(refused[0]);
        assertEquals(0, refused[1]);
        assertEquals("登录已失效，请重新登录", refused[2]);
    }
}
