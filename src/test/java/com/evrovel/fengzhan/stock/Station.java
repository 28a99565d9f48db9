package com.evrovel.fengzhan.stock;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.MainActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The host, logged in as the station's admin, on the home tab with the start dialogs closed. */
class Station {
    static AppDriver open(String... parcels) throws IOException {
        AppDriver d = withParcels(parcels);
        d.login("zhangwei", "zw123456");
        // The first request of a run is slow; wait for the login to land and the start work to end.
        for (int i = 0; i < 20 && !(d.top() instanceof MainActivity); i++) {
            d.settle();
        }
        d.settle();
        d.closeDialogs();
        assertEquals(MainActivity.class, d.top().getClass());
        return d;
    }

    /**
     * The host on the seed of stubs/server with these parcels added (seed parcel JSON objects:
     * waybillCode, expressId, userPhone, shelfCode, hoursAgo, waybillStatus, outHoursAgo).
     */
    static AppDriver withParcels(String... parcels) throws IOException {
        if (parcels.length == 0) {
            return new AppDriver();
        }
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String parcel : parcels) {
            seed.getAsJsonArray("parcels").add(JsonParser.parseString(parcel));
        }
        File file = File.createTempFile("stock-seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.seed", file.getPath());
        try {
            return new AppDriver();
        } finally {
            System.clearProperty("stubserver.seed");
        }
    }

    /** A seed parcel in stock, taken in hoursAgo hours ago. */
    static String parcel(String waybill, String expressId, String phone, String shelf, int hoursAgo) {
        return "{\"waybillCode\":\"" + waybill + "\",\"expressId\":\"" + expressId + "\",\"userPhone\":\"" + phone
                + "\",\"shelfCode\":\"" + shelf + "\",\"hoursAgo\":" + hoursAgo + "}";
    }

    /** The row view (a direct child of a list) that shows this text. */
    static View row(View list, String text) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (has(group.getChildAt(i), text)) {
                return group.getChildAt(i);
            }
        }
        throw new IllegalArgumentException("no row with " + text);
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
