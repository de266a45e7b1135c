/*
 * Runs push messages end to end. push() broadcasts a GCM receive intent, lets the manifest's
 * receiver start GcmIntentService, runs the service's onHandleIntent by reflection and returns the
 * posted notifications. A message is "type,title,text". Type 1 must post a notification whose
 * action opens MainContainer. Type 2 must post nothing and instead show a dialog the next time
 * MainContainer starts.
 */
package com.selbera.pakistancurrentaffairs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selbera.pakistancurrentaffairs.ui.MainContainer;
import com.selbera.pakistancurrentaffairs.utils.GCM.GcmIntentService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

/** A GCM message reaches GcmIntentService through the manifest's GcmBroadcastReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    @BeforeClass
    public static void api() {
        TestApi.start();
    }

    /** Sends the GCM broadcast, runs the service the receiver starts, returns the notifications. */
    static Notification[] push(String message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The payload travels in the "message" extra, as the service reads it.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        // Delivers the broadcast on the main looper; the receiver's startWakefulService is only
        // recorded by Robolectric, not run.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent the receiver started, which the service gets below.
        Intent started = shadowOf(app).getNextStartedService();
        Method handle = GcmIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // onHandleIntent is protected and Robolectric does not run an IntentService's worker, so
        // it is invoked directly on this thread.
        handle.invoke(Robolectric.buildIntentService(GcmIntentService.class, started).create().get(), started);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void typeOnePostsANotificationThatOpensTheApp() throws Exception {
        // Only the first two commas split: the text "Budget passed, taxes cut" keeps its own
        // comma.
        Notification[] posted = push("1,Breaking,Budget passed, taxes cut");
        assertEquals(1, posted.length);
        Notification n = posted[0];
        assertEquals("Breaking", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Budget passed, taxes cut", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Open PCA App", n.actions[0].title.toString());
        // The shadow exposes the intent the notification action's PendingIntent would fire.
        Intent opens = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(MainContainer.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void typeTwoIsStoredAndShownOnTheNextStart() throws Exception {
        // Type 2 posts nothing; the message must be kept until MainContainer starts and shows it.
        assertEquals(0, push("2,Update,New version out").length);
        Robolectric.buildActivity(MainContainer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's visible texts in order: title, message, button.
        assertEquals("[Update, New version out, OK]",
                Screens.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString());
    }
}
