/*
 * Checks that the notifications switch in SettingsActivity is on by default, keeps its state
 * across openings and stops pushes once it is off. It also checks that the About dialog of two
 * menus starts with the app name and version. openSettings reaches the settings screen through the
 * menu, the way a user does.
 */
package com.selbera.pakistancurrentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import com.selbera.pakistancurrentaffairs.ui.FavTalkshowsListActivity;
import com.selbera.pakistancurrentaffairs.ui.MainContainer;
import com.selbera.pakistancurrentaffairs.ui.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The notifications switch and the About dialog of the menus. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void api() {
        // Runs once, before any test in the class builds an activity.
        TestApi.start();
    }

    private static SwitchCompat openSettings(Activity from) {
        shadowOf(from).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The settings screen is built from the intent the menu tap recorded, and only its switch
        // is returned.
        return (SwitchCompat) Robolectric.buildActivity(SettingsActivity.class, intent).setup().get().findViewById(R.id.switch_notif);
    }

    @Test
    public void notificationsAreOnUntilTurnedOffThenPushesAreDropped() throws Exception {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        SwitchCompat notifications = openSettings(main);
        assertTrue(notifications.isChecked());
        notifications.performClick();

        // A freshly built settings screen shows the switch off, so the earlier tap was stored
        // rather than held by the first screen.
        assertFalse(openSettings(main).isChecked());
        // With notifications off, the push yields an empty result.
        assertEquals(0, AnnouncementsTest.push("1,Breaking,Budget passed").length);
    }

    @Test
    public void aboutSaysWhatTheAppIsAndItsVersion() {
        Activity[] screens = {Robolectric.buildActivity(MainContainer.class).setup().get(),
                Robolectric.buildActivity(FavTalkshowsListActivity.class).setup().get()};
        for (Activity screen : screens) {
            // Clears the last recorded dialog, so each screen is checked against its own About
            // dialog.
            ShadowAlertDialog.reset();
            shadowOf(screen).clickMenuItem(R.id.action_about);
            // Lets the dialog show before its texts are read.
            shadowOf(Looper.getMainLooper()).idle();
            String about = Screens.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).get(1);
            // The text is given as the failure message, so a mismatch shows what the dialog said.
            assertTrue(about, about.startsWith("Pakistan Current Affairs 1.0\nTalk shows, live TV channels"));
        }
    }
}
