/*
 * Checks both directions of the chat frame cipher against the test backend's Chat helper under one
 * key and IV, then the two cases where AUtil.d yields null: a frame that was never encrypted, and
 * a frame encrypted under a key other than the one SpManager holds.
 */
package backend;

import com.melmetor.wanchang.util.AUtil;
import com.melmetor.wanchang.util.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The chat websocket's cipher: the app's AUtil and the server read each other's frames. */
@RunWith(RobolectricTestRunner.class)
public class ChatCipherTest {
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void job33_appAndServerReadEachOthersFramesAndAPlainFrameMeansLoggedOut() {
        // AUtil is given no key directly; the test expects it to take the key and IV from
        // SpManager.
        SpManager sp = SpManager.Companion.getInstance();
        sp.setKey(KEY);
        sp.setIv(IV);
        String msg = "{\"type\":1,\"content\":\"你好，律师\"}";
        assertEquals(msg, Chat.decrypt(AUtil.INSTANCE.e(msg), KEY, IV));
        assertEquals("收到", AUtil.INSTANCE.d(Chat.encrypt("收到", KEY, IV)));
        // A plain JSON frame decodes to null, which the test's name ties to being logged out.
        assertNull(AUtil.INSTANCE.d("{\"event\":\"kickoff\"}"));
        // Changing only the stored key after the earlier asserts means the test passes only if
        // AUtil reads the key at each call rather than once.
        sp.setKey("another key 0000");
        assertNull(AUtil.INSTANCE.d(Chat.encrypt("收到", KEY, IV)));
    }
}
