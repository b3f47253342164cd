/*
 * Checks MiAdTracker's static calls against the StubServer's "adtracker" array, where each
 * accepted event has a type "t" and a channel "ch". lastEvents joins the newest types with spaces,
 * so each test compares one string in order. Tests that change the default time zone or the debug
 * flag restore them in finally blocks.
 */
package com.mi.adtracker;

import android.app.Application;

import com.google.gson.JsonArray;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.TimeZone;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * MiAdTracker against the tracker stand-in (stubs/server/stub/server/TrackerApi). Its state is
 * static and outlives a test, so the test of the calls before init runs first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiAdTrackerTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    /** The types of the last accepted events, oldest first. */
    private static String lastEvents(int count) {
        JsonArray events = server.array("adtracker");
        StringBuilder types = new StringBuilder();
        // Starting at max(0, size - count) returns every event when there are fewer than count.
        // For example, with 6 events and count 4, indexes 2 to 5 are read; an empty array gives
        // "".
        for (int i = Math.max(0, events.size() - count); i < events.size(); i++) {
            types.append(types.length() == 0 ? "" : " ").append(events.get(i).getAsJsonObject().get("t").getAsString());
        }
        return types.toString();
    }

    @Test
    public void a_trackCallsSendNothingBeforeInitAndTheirEventAfterIt() throws Exception {
        assertFalse(MiAdTracker.trackRequestAd());
        assertFalse(MiAdTracker.trackFetchedAd());
        assertFalse(MiAdTracker.trackShowAd());
        // Calls before init reach no server, so the array is still empty.
        assertEquals("", lastEvents(4));

        assertTrue(MiAdTracker.trackInit(RuntimeEnvironment.getApplication(), "store1"));
        assertTrue(MiAdTracker.trackRequestAd());
        assertTrue(MiAdTracker.trackFetchedAd());
        assertTrue(MiAdTracker.trackShowAd());
        assertEquals("ini req_ad fetch_ad show_ad", lastEvents(4));
        // Index 0 is the first event of the whole run, which is this test's ini, because this test
        // runs first.
        assertEquals("store1", server.array("adtracker").get(0).getAsJsonObject().get("ch").getAsString());
    }

    @Test
    public void b_trackInitThrowsWithoutContextOrChannel() {
        // Both a null context and an empty channel throw instead of returning false.
        assertThrows(Exception.class, () -> MiAdTracker.trackInit(null, "store1"));
        assertThrows(Exception.class, () -> MiAdTracker.trackInit(RuntimeEnvironment.getApplication(), ""));
    }

    @Test
    public void c_aNewDayInitialisesAgainFirst() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Twelve hours behind UTC and fourteen ahead are never on the same day.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            MiAdTracker.trackInit(RuntimeEnvironment.getApplication(), "store1");
            // The init is dated in one zone and show_ad in another zone's next day, so the tracker
            // sends ini again before show_ad, giving "ini ini show_ad".
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            assertTrue(MiAdTracker.trackShowAd());
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("ini ini show_ad", lastEvents(3));
    }

    @Test
    public void d_setDebugLogsEachPayload() throws Exception {
        MiAdTracker.setDebug(true);
        try {
            MiAdTracker.trackInit(RuntimeEnvironment.getApplication(), "store1");
            MiAdTracker.trackFetchedAd();
        } finally {
            MiAdTracker.setDebug(false);
        }
        // ShadowLog captures android.util.Log output under the tag; with debug on, each payload is
        // logged as JSON that includes its "t" field.
        String logs = ShadowLog.getLogsForTag("MiAdTracker").toString();
        assertTrue(logs, logs.contains("\"t\":\"ini\"") && logs.contains("\"t\":\"fetch_ad\""));
    }
}
