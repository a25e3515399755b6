/*
 * Checks the ways into an event from outside the app: a push message's notification, a shared
 * link, and the share and invite texts built on the detail screen. Each path ends in a
 * MainActivity opened through CuentaTest.abrirMain. eventoEnDetalle then confirms that the detail
 * screen shows DataService.CURRENT_EVENTO. quitarToken asks the push service to drop the device
 * token and returns its result code.
 */
package co.milenor.planapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.milenor.planapp.Helpers.DataService;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static co.milenor.planapp.CuentaTest.abre;
import static co.milenor.planapp.CuentaTest.abrirMain;
import static co.milenor.planapp.CuentaTest.pantalla;
import static co.milenor.planapp.CuentaTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificacionesTest extends PruebaBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The event that MainActivity shows on its detail screen (2). */
    private static String eventoEnDetalle(MainActivity m) {
        // Fails unless the shown screen is the event detail and the title is that event's name.
        assertTrue(pantalla(m) instanceof DetalleEventoActivity);
        assertEquals(DataService.CURRENT_EVENTO.name, m.getTitle().toString());
        return DataService.CURRENT_EVENTO.id;
    }

    private int quitarToken(String token) throws Exception {
        // Calls the backend's push option directly, with token type android, and returns its
        // result field.
        return post("option", DataService.DATA_OPTION_PUSH, "task", DataService.TASK_REMOVE_TOKEN,
                "token", token, "tipo", "android").get("result").getAsInt();
    }

    @Test
    public void pushRegistraElTokenMuestraElAvisoYAbreElEvento() throws Exception {
        // Registers with GoogleCloudMessaging so the activity has a token to send when it opens.
        String token = GoogleCloudMessaging.getInstance(app).register("x");
        abrirMain(new Intent(app, MainActivity.class));
        assertEquals(1, quitarToken(token)); // a guest's id is not sent
        iniciarSesion("ana@correo.co");
        abrirMain(new Intent(app, MainActivity.class));
        // Once a user is signed in, the same removal answers 2 instead of the guest's 1.
        assertEquals(2, quitarToken(token));

        // Delivered the way a push message arrives: the RECEIVE action, the app package as
        // category, and title, message and event id extras.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("title", "Nuevo plan").putExtra("message", "Hoy toca teatro").putExtra("id_evento", "2"));
        esperar();
        Notification aviso = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
        assertEquals("Nuevo plan", shadowOf(aviso).getContentTitle().toString());
        assertEquals("Hoy toca teatro", shadowOf(aviso).getContentText().toString());
        // The notification's pending intent must target MainActivity, and opening it shows event
        // 2.
        Intent toque = abre(MainActivity.class, shadowOf(aviso.contentIntent).getSavedIntent());
        assertEquals("2", eventoEnDetalle(abrirMain(toque)));
    }

    @Test
    public void linkCompartidoAbreElEvento() {
        // A shared link is LINK_SHARE, the event id, then &n= and a name slug; the manifest must
        // route it to MainActivity.
        Intent ver = new Intent(Intent.ACTION_VIEW, Uri.parse(DataService.LINK_SHARE + "5&n=fiesta-electrónica"));
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(ver, 0).activityInfo.name);
        assertEquals("5", eventoEnDetalle(abrirMain(ver)));
    }

    private static String link(String texto) {
        // Takes LINK_SHARE plus every non-space character after it, so a link ends at the first
        // space in the text.
        Matcher m = Pattern.compile(Pattern.quote(DataService.LINK_SHARE) + "\\S+").matcher(texto);
        // Fails with the whole text as the message when no link is found.
        assertTrue(texto, m.find());
        return m.group();
    }

    @Test
    public void linksDeCompartirYDeInvitarVuelvenAlMismoEvento() {
        MainActivity m = abrirMain(new Intent(Intent.ACTION_VIEW, Uri.parse(DataService.LINK_SHARE + "4")));
        assertEquals("4", eventoEnDetalle(m));
        shadowOf(m).clickMenuItem(R.id.action_share_evento);
        String compartido = link(siguiente(m).getStringExtra(Intent.EXTRA_TEXT));
        m.findViewById(R.id.btn_invitar).performClick(); // no friends stored: the share fallback
        // The invite puts its link in the subject and the share puts it in the text; both must be
        // the same link.
        String invitacion = link(siguiente(m).getStringExtra(Intent.EXTRA_SUBJECT));
        // Event 4's name becomes the slug "feria-del-libro-y-el-sabor": lower case, with hyphens
        // for spaces.
        assertEquals(DataService.LINK_SHARE + "4&n=feria-del-libro-y-el-sabor", compartido);
        assertEquals(compartido, invitacion);
        assertEquals("4", eventoEnDetalle(abrirMain(new Intent(Intent.ACTION_VIEW, Uri.parse(compartido)))));
    }
}
