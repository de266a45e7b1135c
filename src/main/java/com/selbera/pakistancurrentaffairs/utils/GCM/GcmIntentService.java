/*
 * Handles incoming cloud-messaging intents: when the extras are not empty, the message type is
 * "gcm" and a "message" extra exists, the text is parsed into an Announcement. Type 1 posts a
 * system notification, but only if the user preference allows it. Type 2 is stored in preferences
 * and marked showable for later display. After handling, the wake lock held by
 * GcmBroadcastReceiver is released.
 */
package com.selbera.pakistancurrentaffairs.utils.GCM;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.model.Announcement;
import com.selbera.pakistancurrentaffairs.ui.MainContainer;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;

public class GcmIntentService extends IntentService {

    private NotificationManager notificationManager;

    public GcmIntentService() {
        // The name passed to IntentService becomes the name of its worker thread.
        super("GcmIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Other message types, and intents without the "message" key, are ignored but still reach
        // the release below.
        if (!extras.isEmpty() && "gcm".equals(messageType)) {
            if(extras.containsKey("message"))
                handleMessage(extras.getString("message"));
        }
        // Releases the wake lock taken when GcmBroadcastReceiver started this service, so it must
        // run after handling finishes.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void handleMessage(String msg) {
        AppPreferences mPref = new AppPreferences(GcmIntentService.this);
        // message format: type,title,text; the text keeps any commas of its own
        String[] parts = msg.split(",", 3);
        // For "1,Budget,Rates rise, taxes cut" this gives type 1, title "Budget" and text "Rates
        // rise, taxes cut"; a non-numeric type or fewer than three parts throws here.
        Announcement announcement = new Announcement(Integer.parseInt(parts[0]), parts[1], parts[2]);

        // Types other than 1 and 2 fall through and do nothing.
        switch (announcement.getType()) {
            case 1:
                if(mPref.isEditNotif()) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(GcmIntentService.this, 0, new Intent(GcmIntentService.this, MainContainer.class), 0);
                    NotificationCompat.Builder  mBuilder = new NotificationCompat.Builder(GcmIntentService.this).setSmallIcon(R.drawable.img_notif)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_actionbar))
                            .setContentTitle(announcement.getTitle())
                            .setContentText(announcement.getText())
                            .addAction(R.drawable.ic_action_open, "Open PCA App", resultPendingIntent);
                            mBuilder.setContentIntent(resultPendingIntent);
                            mBuilder.setAutoCancel(true);
                    Notification notification = mBuilder.build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // The fixed id 1 makes each new announcement replace the previous notification
                    // instead of adding another.
                    notificationManager.notify(1, notification);
                } else {
                    return;
                }
                break;
            case 2:
                // Type 2 is saved whatever the notification preference says.
                mPref.setNotifShowable(true);
                mPref.setNotification(announcement);
                break;
        }
    }
}
