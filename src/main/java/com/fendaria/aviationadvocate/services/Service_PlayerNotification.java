/*
 * Builds and manages the single ongoing notification that keeps Service_Player in the foreground.
 * startNotification promotes the service with it once. updateNotification rebuilds it under the
 * same ID, so it shows whether the player is playing or idle. stopNotification removes it and
 * leaves the foreground; mStarted links start and stop so each takes effect once. Tapping the
 * notification opens the Checklist screen.
 */
package com.fendaria.aviationadvocate.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ui.checklists.Checklist;

public class Service_PlayerNotification {

    /**
     * The same ID is used for startForeground, notify and cancel, so each update replaces the
     * notification instead of adding another one.
     */
    private static final int NOTIFICATION_ID = 5412;
    private static final int REQUEST_CODE = 100;
    private static final String NOTIFICATION_CHANNEL_ID = "checklist_player";


    private final Service_Player mService;
    private final NotificationManager mNotificationManager;

    /**
     * Set when the service enters the foreground; it blocks a second startForeground and stops
     * stopNotification acting when nothing was started.
     */
    private boolean mStarted = false;


    public Service_PlayerNotification(Service_Player Service) throws RemoteException {

        mService = Service;

        mNotificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted before the service posts its own.
        mNotificationManager.cancelAll();
    }



    public void startNotification() {

        if (!mStarted) {

            Notification notification = createNotification();

            if (notification != null) {

                // Runs only with a notification that was actually built; mStarted stays false
                // otherwise, so a later call can try again.
                mService.startForeground(NOTIFICATION_ID, notification);

                mStarted = true;
            }
        }
    }


    public void updateNotification() {

        Notification notification = createNotification();

        // notify with the existing ID replaces the shown notification in place, and
        // setOnlyAlertOnce keeps these refreshes silent.
        if (notification != null)
            mNotificationManager.notify(NOTIFICATION_ID, notification);
    }


    public void stopNotification() {

        if (mStarted) {
            mStarted = false;

            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
            } catch (IllegalArgumentException ignored) {
            }

            // true removes the notification as well as leaving the foreground.
            mService.stopForeground(true);
        }
    }


    private PendingIntent createContentIntent() {

        final Intent openUI = new Intent(mService, Checklist.class);
        // Reuses a Checklist already at the top of the stack rather than opening another copy;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(mService, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    private Notification createNotification() {

        // Channels exist from Android O on, and a notification posted there needs one. Creating a
        // channel that already exists does not reset the user's settings for it, so this runs on
        // every rebuild.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "FCM Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setSound(null, null);
            notificationChannel.setLightColor(mService.getColor(R.color.colorAccent));
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, NOTIFICATION_CHANNEL_ID);

        builder.setSmallIcon(R.mipmap.ic_launcher_round)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

                //prevent the sound and vibration for each track
                .setOnlyAlertOnce(true)
                .setSound(null)

                .setContentIntent(createContentIntent())
                .setContentTitle(mService.getString(R.string.app_name))
                .setContentText(mService.getString(R.string.msg_flight_checklist_service_running))

                // Show whether the player is playing or idle
                .setContentInfo(mService.getString(mService.isPlaying() ? R.string.label_playing : R.string.label_idle));

        setNotificationPlaybackState(builder);

        return builder.build();
    }


    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {

        // The service stays in the foreground through every update; only stopNotification ends
        // it. An ongoing notification cannot be swiped away by the user.
        builder.setOngoing(true);
    }

}
