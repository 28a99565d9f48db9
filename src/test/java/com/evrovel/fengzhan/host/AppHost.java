/*
 * Runs the app by hand under Robolectric. The single test method builds an AppDriver, installs a
 * bonded Bluetooth printer, opens SplashActivity, then reads commands from standard input and
 * passes each to the driver. After each command it prints the screen, any new toast, the intents
 * sent to other apps and, with native graphics, a picture. It ends on quit, at end of input, or
 * once the driver has no top activity.
 */
package com.evrovel.fengzhan.host;

import com.evrovel.fengzhan.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start command's host (src/test/start.sh): starts the stand-in server and SplashActivity,
 * then follows the app's own navigation on typed commands, printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Printed once at start and again for any unknown first word; each verb maps to one AppDriver
     * call in the switch below.
     */
    private static final String HELP = "commands: tap <id|text>[#N] | type <id|text>[#N] <text> | enter <id|text> | slide <id|text> <percent> | scan <code> | start <screen> | back | wait | log | printer | quit";

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver();
        // A Bluetooth label printer bonded to the phone; `printer` shows what the app sent it.
        com.evrovel.fengzhan.print.BtPrinter printer = com.evrovel.fengzhan.print.BtPrinter.install(driver.app);
        System.out.println("stand-in server: " + driver.server.baseUrl() + "\n" + HELP);
        // The first screen is opened before the loop; because line starts empty, the first pass
        // takes the empty case and prints that screen before any prompt.
        driver.start(SplashActivity.class);
        // Counts server log entries already printed, so each log command shows only entries added
        // since the last one.
        int logSeen = 0;
        // Numbers the saved pictures so their file names sort in order, e.g. 3-MainActivity.png.
        int step = 0;
        String lastToast = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = "";
        do {
            line = line.trim();
            // The limit of 3 keeps spaces inside the typed text, e.g. "type name a b" gives
            // ["type", "name", "a b"]; tap and enter instead cut off the verb with substring so
            // their target may contain spaces.
            String[] words = line.split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "": break;
                    case "tap": driver.tap(line.substring(4).trim()); break;
                    case "type": driver.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "scan": driver.scan(words[1]); break;
                    // A missing or non-numeric percent throws ArrayIndexOutOfBounds or
                    // NumberFormatException, both RuntimeExceptions caught below.
                    case "slide": driver.slide(words[1], Float.parseFloat(words[2])); break;
                    case "enter": driver.enter(line.substring(6).trim()); break;
                    case "start": driver.start(screen(words[1])); break;
                    case "back": driver.back(); break;
                    case "wait": driver.settle(); break;
                    case "log":
                        // Only entries from logSeen to the current size are printed.
                        for (String entry : driver.server.log().subList(logSeen, driver.server.log().size())) {
                            System.out.println("  server: " + entry);
                        }
                        logSeen = driver.server.log().size();
                        // In a do-while, continue jumps straight to reading the next line, so
                        // neither the screen nor the "> " prompt is printed again.
                        continue;
                    case "printer":
                        System.out.println("  printer " + com.evrovel.fengzhan.print.BtPrinter.NAME + " received: "
                                + printer.printedSinceLast().replace("\r\n", "\\r\\n\n    "));
                        continue;
                    // Returns without reaching the stop call after the loop, so it stops the
                    // driver itself.
                    case "quit": driver.stop(); return;
                    default: System.out.println(HELP); continue;
                }
            } catch (RuntimeException e) {
                // A failed command is only reported, and the current screen is still printed
                // below.
                System.out.println("!! " + e);
            }
            // Once the driver has no top activity there is no screen to print, so the session
            // ends.
            if (driver.top() == null) {
                System.out.println("the app has closed");
                return;
            }
            System.out.print(driver.screen());
            String toast = driver.toast();
            // A toast is printed only when its text differs from the last one printed, so a toast
            // still showing after several commands appears once.
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("  toast: " + toast);
                lastToast = toast;
            }
            for (android.content.Intent intent : driver.outside) {
                System.out.println("  to another app: " + intent);
            }
            // Cleared so each outgoing intent is printed once.
            driver.outside.clear();
            // Pictures are taken only when the robolectric.graphicsMode system property is NATIVE.
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                File png = new File("target/screens/" + (++step) + "-" + driver.top().getClass().getSimpleName() + ".png");
                driver.savePicture(png);
                System.out.println("  picture: " + png.getPath());
            } else {
                System.out.println("  (no picture: Robolectric's native graphics library does not load on this machine)");
            }
            System.out.print("> ");
            System.out.flush();
        } while ((line = in.readLine()) != null);
        // Reached at end of input.
        driver.stop();
    }

    // A screen that nothing in the app opens, by its class name in com.evrovel.fengzhan.ui.
    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> screen(String name) {
        try {
            // The name is relative to the ui package, e.g. "start MainActivity" loads
            // com.evrovel.fengzhan.ui.MainActivity; the cast is not checked at run time.
            return (Class<? extends android.app.Activity>) Class.forName("com.evrovel.fengzhan.ui." + name);
        } catch (ClassNotFoundException e) {
            // Thrown as a RuntimeException, so the command loop prints it and goes on.
            throw new IllegalArgumentException("no screen " + name);
        }
    }
}
