package com.evrovel.fengzhan.inbound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The host on the stand-in server's seed (with changes), logged in as the admin on the home tab. */
class Inbound {
    static AppDriver open() throws IOException {
        return open(seed -> { });
    }

    static AppDriver open(Consumer<JsonObject> change) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        File file = File.createTempFile("inbound-seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.seed", file.getPath());
        AppDriver d;
        try {
            d = new AppDriver();
        } finally {
            System.clearProperty("stubserver.seed");
        }
        d.login("zhangwei", "zw123456");
        // The login's config sync (settings, rules, partner couriers) ends with the partner list.
        await(d, () -> d.top() instanceof MainActivity && !log(d, "FZ_MY_EXPRESS_LIST").isEmpty());
        d.closeDialogs();
        assertEquals(MainActivity.class, d.top().getClass());
        return d;
    }

    /** Settles until the condition holds (at most about 20 s). */
    static void await(AppDriver d, BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            d.settle();
        }
    }

    /** The server log lines that contain this text. */
    static List<String> log(AppDriver d, String text) {
        List<String> lines = new ArrayList<>();
        for (String line : d.server.log()) {
            if (line.contains(text)) lines.add(line);
        }
        return lines;
    }

    /** What the app said last through text-to-speech. */
    static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    /** Whether the screen has played this sound (R.raw clip). */
    static boolean played(AppDriver d, int raw) {
        BaseActivity screen = (BaseActivity) d.top();
        return screen.soundPool != null && shadowOf(screen.soundPool).wasResourcePlayed(raw);
    }

    /** The text of a view of the current screen (or open dialog) by id name. */
    static String text(AppDriver d, String id) {
        View view = d.find(id);
        return ((TextView) view).getText().toString();
    }
}
