/*
 * Builds ActivityServiceAgree and waits for the terms-of-use text to appear. It then checks that
 * both text views show the server's terms1 and terms2 strings after they pass through
 * Utils.fromHtml, so rendered text is compared, not raw HTML.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Utils;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityServiceAgreeTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void showsBothTermsFromTheServer() throws Exception {
        final ActivityServiceAgree screen = Robolectric.buildActivity(ActivityServiceAgree.class).setup().get();
        final TextView use = screen.findViewById(R.id.txtSettingAgreeUse);
        // Only the terms-of-use view is waited on, and the privacy view is read once that wait
        // ends.
        waitFor(() -> use.length() > 0);

        assertEquals(Utils.fromHtml(server.data.getAsJsonObject("terms").get("terms1").getAsString()).toString(), use.getText().toString());
        assertEquals(Utils.fromHtml(server.data.getAsJsonObject("terms").get("terms2").getAsString()).toString(),
                ((TextView) screen.findViewById(R.id.txtSettingAgreePrivate)).getText().toString());
    }
}
