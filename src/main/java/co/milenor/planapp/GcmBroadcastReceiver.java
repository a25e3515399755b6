/*
 * Turns each received broadcast into one notification: title, message and id_evento are read from
 * the intent extras, and the notification opens MainActivity. A non-empty event id is forwarded to
 * MainActivity as the "ID_EVENTO" extra.
 */
package co.milenor.planapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;
    /**
     * A fixed id, so each new notification replaces the one already shown instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String titulo = intent.getExtras().getString("title");
        String mensaje = intent.getExtras().getString("message");
        String id_evento = intent.getExtras().getString("id_evento");

        sendNotification(context, titulo, mensaje, id_evento);
        setResultCode(Activity.RESULT_OK);
    }


    private void sendNotification(Context context, String title, String msg, String id_evento) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent home_intent = new Intent(context, MainActivity.class);

        if(id_evento!=null && !id_evento.isEmpty()) {
            home_intent.putExtra("ID_EVENTO", id_evento);
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and its
        // extras are overwritten, so the shown notification always opens with the latest event id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, home_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setSmallIcon(R.drawable.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
