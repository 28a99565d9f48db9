/*
 * Shared setup for the notice tests. server loads stubs/server/seed.json, lets a change edit it,
 * writes it to a temp file and exposes that path in a system property only while the AppDriver is
 * built. open then logs in and waits for the home screen. parcels and parcel build such changes;
 * row, shows and tick find and tick list rows by their shown text; log filters the server log.
 */
package com.evrovel.fengzhan.notice;

import static org.junit.Assert.assertEquals;

import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The host on the stand-in server's seed (with changes), logged in as the admin on the home tab. */
class Notices {
    /**
     * Settles up to 20 times until MainActivity is on top; the assert below fails the test if it
     * never gets there.
     */
    static AppDriver open(Consumer<JsonObject> change) throws IOException {
        AppDriver d = server(change);
        d.login("zhangwei", "zw123456");
        for (int i = 0; i < 20 && !(d.top() instanceof MainActivity); i++) {
            d.settle();
        }
        // One more settle for what the home screen starts after it appears; then any open dialogs
        // are closed.
        d.settle();
        d.closeDialogs();
        assertEquals(MainActivity.class, d.top().getClass());
        return d;
    }

    static AppDriver server(Consumer<JsonObject> change) throws IOException {
        // The path is relative to the working directory; a missing file throws IOException.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The change edits the parsed seed in place before it is written out.
        change.accept(seed);
        File file = File.createTempFile("notice-seed", ".json");
        // The temp file is deleted when the JVM exits, not when the driver stops.
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The AppDriver must read the property in its constructor, since finally clears it as soon
        // as the constructor returns or throws.
        System.setProperty("stubserver.seed", file.getPath());
        try {
            return new AppDriver();
        } finally {
            System.clearProperty("stubserver.seed");
        }
    }

    /** Adds seed parcels; each has an SMS notice with this status unless notice is null. */
    static Consumer<JsonObject> parcels(String... parcels) {
        // The parcels are appended to the seed's "parcels" array only when the change is applied.
        return seed -> {
            for (String p : parcels) {
                seed.getAsJsonArray("parcels").add(JsonParser.parseString(p));
            }
        };
    }

    static String parcel(String waybill, String expressId, String phone, int hoursAgo, Integer notice) {
        // For example, parcel("7311", "1", "135", 3, -1) gives {..."hoursAgo":3,"notice":-1}; with
        // notice null the "notice" key is left out.
        return "{\"waybillCode\":\"" + waybill + "\",\"expressId\":\"" + expressId + "\",\"userPhone\":\"" + phone
                + "\",\"shelfCode\":\"03-0101\",\"hoursAgo\":" + hoursAgo + (notice == null ? "" : ",\"notice\":" + notice) + "}";
    }

    /** Ticks the checkbox of the list row that shows this text. */
    static void tick(AppDriver d, String text) {
        // Throws if the matched row has no checkbox view.
        row(d, text).findViewById(com.evrovel.fengzhan.R.id.checkbox).performClick();
        d.settle();
    }

    /** The row of the screen's list that shows this text. */
    static android.view.View row(AppDriver d, String text) {
        // Only the list's current children are searched, and the first row that matches wins.
        android.view.ViewGroup list = d.top().findViewById(com.evrovel.fengzhan.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new IllegalArgumentException("no row with " + text);
    }

    private static boolean shows(android.view.View view, String text) {
        // Matching is by contains, so a short text can match a longer one in another row.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The server log lines that contain this text. */
    static List<String> log(AppDriver d, String text) {
        // A new list is built on each call; tests compare its size before and after a step.
        List<String> lines = new ArrayList<>();
        for (String line : d.server.log()) {
            if (line.contains(text)) lines.add(line);
        }
        return lines;
    }
}
