/*
 * Shows one local notification per alarm broadcast, stepping through a string array of messages
 * one at a time. A counter kept in the app's private SharedPreferences picks the next message and
 * is advanced before the notification is posted, so once every message has been shown the receiver
 * does nothing. Notifications are posted only when the configured language is "pt", and tapping
 * one opens MainActivity.
 */
package br.com.belvizo.turmadagalinha.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Preference key holding the index of the next message to show.
     */
    static public String LOCAL_PUSH_KEY = "pushLocal";

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Defaults to 0 when unset, so the first alarm shows the first array entry.
        int localPush = prefs.getInt(LOCAL_PUSH_KEY, 0);

        // With a three-entry array, indices 0, 1 and 2 post a notification, and from the fourth
        // alarm on the stored 3 fails this check.
        if (localPush <context.getResources().getStringArray(R.array.push_notifications).length) {

            String currentLanguage = ZUConfigManager.getInstance().getCurrentLanguage();

            // The counter is advanced only inside this branch, so alarms under any other language
            // leave it unchanged.
            if(currentLanguage.equals("pt")) {

                Intent intentNotification = new Intent(context, MainActivity.class);
                // SINGLE_TOP reuses a MainActivity already at the top of the task instead of
                // stacking another copy.
                intentNotification.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent, refreshed each time.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);

                String pushNotification = context.getResources().getStringArray(R.array.push_notifications)[localPush];

                Uri defaultRingtoneUri = Uri.parse(String.format("android.resource://%s/%d", context.getPackageName(), R.raw.alert));

                // Advanced before the notification is built, so a later step that throws still
                // moves on to the next message.
                prefs.edit().putInt(LOCAL_PUSH_KEY, localPush + 1).apply();

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setContentTitle(pushNotification)
                                .setColor(context.getResources().getColor(R.color.lottie_blue))
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setChannelId("galinhaPintadinha")
                                .setAutoCancel(true);

                mBuilder.setContentIntent(contentIntent);

                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id must match the one set on the builder, since Android O and
                    // above drop notifications whose channel is not registered; creating an
                    // existing channel again is allowed.
                    NotificationChannel chan = new NotificationChannel("galinhaPintadinha", "Galinha", NotificationManager.IMPORTANCE_HIGH);
                    mNotifyMgr.createNotificationChannel(chan);
                }
                // The fixed id 1 makes each new message replace the previous one rather than
                // stacking.
                mNotifyMgr.notify(1, mBuilder.build());
            }
        }
    }
}
