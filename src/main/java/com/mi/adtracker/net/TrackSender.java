package com.mi.adtracker.net;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an encoded payload to the tracker on the caller's thread and tells whether the tracker
 * accepted it (status 200). A failed connection counts as not accepted.
 */
public class TrackSender {
    private static final String TRACK_URL = "http://tracker.ad.example/track";

    public static boolean send(String payload) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(TRACK_URL).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(payload.getBytes("utf-8"));
            out.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            return status == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
