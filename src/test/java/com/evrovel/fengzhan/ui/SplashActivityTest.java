/*
 * Robolectric tests that build SplashActivity and check that it finishes at once and which
 * activity it starts next. With no "currentUser" in SPUtils it starts LoginActivity; with a stored
 * user it starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.evrovel.fengzhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * setup() takes the activity through its creation steps, and the routing decision is made
     * during them. The shadow then reports the first intent it started.
     */
    private Intent start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void opensLoginWhenNoUserIsStored() {
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void opensMainWhenAUserIsStored() {
        SPUtils.put(FzApplication.getInstance(), "currentUser", "1001");
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // assertEquals compares the whole flag set, so adding any other flag to this intent would
        // fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }
}
