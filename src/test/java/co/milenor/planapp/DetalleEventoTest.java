/*
 * Robolectric tests of the event detail screen and ticket buying, plus direct checks of the
 * backend's order and favorite rules. A UI test signs in if needed, opens Main, opens an event by
 * its title and taps views. It then checks texts, toasts, dialogs, gallery children and
 * DataService.CURRENT_FRAGMENT. What the screen shows is set up beforehand with server tasks:
 * credit through redimir, invitations, and paid tickets through servidor.marcarPagado. Checks that
 * no task can read, such as the per-event view count, reach into BackendServer's private state by
 * reflection.
 */
package co.milenor.planapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import backend.BackendServer;
import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Eventos.OneEventoResult;
import co.milenor.planapp.Objetos.Eventos.OneImagenEvento;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Servicios.LoginFacebook.OneObjectAmigos;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetalleEventoTest extends EventoBase {

    /**
     * Used both as the app's toast text and as the server's msg when an event has no tickets left.
     */
    private static final String AGOTADO = "Los tiquetes para este evento están agotados";

    private static AlertDialog dialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void aceptar() {
        // Presses the positive button of whichever dialog opened last, then waits for the
        // resulting work.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
    }

    private void abrirYAsistir(String evento) {
        abrir();
        abrirEvento(evento);
        tocar(R.id.btn_asistire);
    }

    private JsonArray tiquetes(String uid) throws Exception {
        return tarea(DataService.TASK_TIQUETE, "uid", uid).getAsJsonArray("tiquetes");
    }

    private void carlaEnFacebook() throws Exception {
        // Registers Facebook user f1 as Carla Ruiz, so invited-friend rows can show her full name.
        tarea(DataService.TASK_REGISTRO_FACEBOOK, "user[id]", "f1", "user[name]", "Carla", "user[last_name]", "Ruiz");
    }

    private View invitado() {
        // Requires exactly one invited friend, with Carla in the first row. The row is returned so
        // the caller can check its status text.
        assertEquals("1 personas invitadas", texto(R.id.txt_total_invitados));
        View fila = ((ViewGroup) vista(R.id.lista_amigos_invitados)).getChildAt(0);
        assertEquals("Carla Ruiz", texto(fila, R.id.nombre_amigo_invitado));
        return fila;
    }

    /** Completes the logged-in user's data (update task) and stores it, as MisDatos does. */
    private void completarPerfil() throws Exception {
        OneDatosPerfil p = DataService.DATOS_PERFIL;
        // Replaces DATOS_PERFIL with the user the server returns after adding a name and phone,
        // then persists it. Purchases check these fields, as perfilIncompletoVaAMisDatos shows.
        DataService.DATOS_PERFIL = new Gson().fromJson(tarea(DataService.TASK_UPDATE, "jform[uid]", p.uid, "jform[name]", "Ana",
                "jform[email]", p.email, "jform[phone]", "3001234567").get("user"), OneDatosPerfil.class);
        DataService.setDatosPerfil(RuntimeEnvironment.getApplication(), DataService.DATOS_PERFIL);
    }

    /** Views the backend logged for an event (no task reads them). */
    private int vistas(String eid) throws Exception {
        // Reads the private estado field, then its vistas map keyed by event id. Renaming either
        // field in BackendServer breaks this helper. An event with no entry counts as 0.
        Field f = BackendServer.class.getDeclaredField("estado");
        f.setAccessible(true);
        Object estado = f.get(servidor);
        f = estado.getClass().getDeclaredField("vistas");
        f.setAccessible(true);
        Integer n = (Integer) ((Map<?, ?>) f.get(estado)).get(eid);
        return n == null ? 0 : n;
    }

    @Test
    public void detalleRegistraVistaConCreditoInvitadosYVideo() throws Exception {
        String uid = iniciarSesion("ana@correo.co").uid;
        // Gives the signed-in user credit, shown on the detail as "$ 10.000".
        redimir(uid, registrar("beto@correo.co"));
        carlaEnFacebook();
        // After a paid ticket for event 2 is recorded for uid "3", the invited row reads
        // "Asistirá" instead of "Invitado".
        servidor.marcarPagado("3", "2", 1);
        tarea(DataService.TASK_SET_INVITAR_AMIGOS, "uid", uid, "eid", "2", "amigos[]", "f1");
        abrir();
        abrirEvento("La Vorágine en Escena");
        assertEquals("La Vorágine en Escena", main.getTitle().toString());
        // Opening the detail logs exactly one view for event 2.
        assertEquals(1, vistas("2"));
        assertEquals("$ 10.000", texto(R.id.credito_entrada));
        assertEquals("Asistirá", texto(invitado(), R.id.accion_amigo_invitado));
        assertTrue(((ViewGroup) vista(R.id.scroll_imagenes)).getChildAt(0) instanceof ImageView);
        YouTubePlayerSupportFragment video = (YouTubePlayerSupportFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.container).getChildFragmentManager().findFragmentById(R.id.fragment_youtube);
        assertEquals("voragine01", video.getPlayer().getVideoId());
    }

    @Test
    public void galeriaAvanzaConElDeslizamiento() {
        abrir();
        abrirEvento("Noche de Jazz");
        View galeria = vista(R.id.scroll_imagenes_superior);
        int[] acciones = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < acciones.length; i++) {
            // MotionEvent.obtain(downTime, eventTime, action, x, y, meta) gives down at x=250, a
            // move to 150 and an up at 50, 20 ms apart. That is a 200 px drag to the left.
            galeria.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, acciones[i], 250 - i * 100, 50, 0));
        }
        // Runs the posted scroll work for one second, so the gallery can settle on the next image.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After settling, the scroll offset equals exactly one image width.
        assertEquals(((ViewGroup) vista(R.id.scroll_imagenes)).getChildAt(0).getWidth(), galeria.getScrollX());
        assertTrue(ShadowLog.getLogsForTag("Fling").isEmpty());
    }

    @Test
    public void dosVideosAntesDeLaImagen() throws Exception {
        abrir();
        ListView lista = (ListView) vista(R.id.lista_eventos);
        List<OneImagenEvento> imagenes = ((OneEventoResult) lista.getAdapter().getItem(0)).imagenes;
        // Edits the adapter's item in place, and the detail reads from it. With images i0, i1, i2,
        // the list becomes i1, i0, i1, i2 and then i1, i1, i0, i2. This needs at least two images,
        // or remove(2) throws.
        imagenes.add(0, imagenes.get(1));
        imagenes.add(0, imagenes.remove(2));
        abrirEvento("La Vorágine en Escena");
        ViewGroup galeria = (ViewGroup) vista(R.id.scroll_imagenes);
        // With this order, the first gallery child is the YouTube fragment container and the
        // second is an image.
        assertEquals(R.id.fragment_youtube, galeria.getChildAt(0).getId());
        assertTrue(galeria.getChildAt(1) instanceof ImageView);
        assertEquals(1, vistas("2"));
        assertEquals(DataService.CURRENT_EVENTO.accion.titulo, texto(R.id.txt_personas_detalle_evento));
    }

    private int estrella() {
        tocar(R.id.estrella_detalle_evento);
        // Returns the drawable resource the star shows after the tap, so each tap's toggle can be
        // compared with an id.
        return shadowOf(((ImageButton) vista(R.id.estrella_detalle_evento)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void estrellaMeGustaYNoMeGusta() throws Exception {
        abrir();
        abrirEvento("Noche de Jazz");
        estrella();
        // Without a session, the star opens LoginHome instead of liking.
        assertEquals(LoginHome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String uid = iniciarSesion("ana@correo.co").uid;
        assertEquals(R.drawable.ic_estrella_select, estrella());
        // The like is stored on the server under event "1", and a second tap removes it.
        assertEquals(Arrays.asList("1"), ids(uid, "like_evento", ""));
        assertEquals(R.drawable.ic_estrella, estrella());
        assertEquals(0, ids(uid, "like_evento", "").size());
    }

    @Test
    public void cantidadDeTiquetesYTotalConCredito() throws Exception {
        redimir(iniciarSesion("ana@correo.co").uid, registrar("beto@correo.co"));
        abrirYAsistir("La Vorágine en Escena");
        assertEquals(View.VISIBLE, vista(R.id.container_asistire).getVisibility());
        // Three taps stop at 2 tickets, the per-purchase maximum the server also enforces.
        for (int i = 0; i < 3; i++) tocar(R.id.txt_mas_entradas);
        assertEquals("2", texto(R.id.txt_num_entradas));
        // Two tickets cost $ 60.000, or 30.000 each. The $ 10.000 credit brings the total to $
        // 50.000, and with one ticket to 30.000 - 10.000 = 20.000.
        assertEquals("$ 60.000", texto(R.id.txt_sub_total));
        assertEquals("$ 50.000", texto(R.id.total_entrada));
        for (int i = 0; i < 2; i++) tocar(R.id.txt_menos_entradas);
        assertEquals("1", texto(R.id.txt_num_entradas));
        assertEquals("$ 20.000", texto(R.id.total_entrada));
        tocar(R.id.btn_cancelar_asistencia);
        // Cancelling and reopening restarts the count at 1, so one tap shows 2.
        tocar(R.id.btn_asistire);
        tocar(R.id.txt_mas_entradas);
        assertEquals("2", texto(R.id.txt_num_entradas));
    }

    /** Signs in a user with a complete profile and $30.000 of credit; returns the uid. */
    private String conCredito() throws Exception {
        String uid = iniciarSesion("ana@correo.co").uid;
        completarPerfil();
        redimir(uid, registrar("beto@correo.co"));
        for (String otro : new String[]{"c@correo.co", "d@correo.co", "e@correo.co", "f@correo.co"}) {
            // Each of the four new users redeems Ana's profile, which adds to her credit.
            redimir(registrar(otro).uid, DataService.DATOS_PERFIL);
        }
        return uid;
    }

    @Test
    public void compraConCredito() throws Exception {
        String uid = conCredito();
        abrirYAsistir("Monólogos de Humor");
        assertEquals("$ 30.000", texto(R.id.credito_entrada));
        // The credit covers the whole price, so nothing remains to pay on the web.
        assertEquals("$ 0", texto(R.id.total_entrada));
        tocar(R.id.btn_confirmar_asistencia);
        // The first press confirms the purchase. The second closes the success dialog and moves
        // Main to fragment 4.
        aceptar();
        assertTrue(shadowOf(dialogo()).getMessage().toString().startsWith("Tu compra ha sido exitosa: 1 tiquete para Monólogos"));
        aceptar();
        assertEquals(4, DataService.CURRENT_FRAGMENT);
        // The purchase leaves 5000 of credit on the server.
        assertEquals(5000, tarea(DataService.TASK_CREDITO, "uid", uid).get("valor").getAsInt());
        assertEquals("7", tiquetes(uid).get(0).getAsJsonObject().get("id_event").getAsString());
    }

    @Test
    public void compraConCreditoRechazadaMuestraElMensajeDelServidor() throws Exception {
        String uid = conCredito();
        abrirYAsistir("Monólogos de Humor");
        orden(uid, "7", 1); // the credit is spent meanwhile
        tocar(R.id.btn_confirmar_asistencia);
        aceptar();
        // The server's rejection reaches the user as a toast, and only the ticket from the direct
        // order exists.
        assertEquals("Tu crédito no alcanza para esta compra", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tiquetes(uid).size());
    }

    private String pagarEnLaWeb() throws Exception {
        tocar(R.id.btn_confirmar_asistencia);
        aceptar();
        WebView web = (WebView) vista(R.id.web_view_pagar);
        assertEquals(View.VISIBLE, web.getVisibility());
        // Fetches the loaded payment URL with redirects off, to read its Location header. That URL
        // is passed to the WebViewClient as if the WebView were navigating there. The page must
        // answer with a redirect; otherwise Location is null.
        HttpURLConnection pagina = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        pagina.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pagina.getHeaderField("Location"));
        esperar();
        assertEquals(View.GONE, web.getVisibility());
        // The client hides the WebView and shows a result dialog, whose title and message are
        // returned as "title: message".
        return shadowOf(dialogo()).getTitle() + ": " + shadowOf(dialogo()).getMessage();
    }

    @Test
    public void pagoWebNoAprobadoYAprobado() throws Exception {
        String uid = iniciarSesion("ana@correo.co").uid;
        completarPerfil();
        abrirYAsistir("Noche de Jazz");
        // Nothing was marked paid, so the payment is reported as not approved and no ticket
        // exists.
        assertTrue(pagarEnLaWeb().startsWith("Pago no aprobado: "));
        assertEquals(0, tiquetes(uid).size());

        // marcarPagado returns true when it can record one paid ticket for event 1, and the next
        // web round then reports approval.
        assertTrue(servidor.marcarPagado(uid, "1", 1));
        assertTrue(pagarEnLaWeb().startsWith("Pago aprobado: Tu compra ha sido exitosa"));
        assertEquals(1, tiquetes(uid).size());
        aceptar();
        assertEquals(4, DataService.CURRENT_FRAGMENT);
    }

    @Test
    public void perfilIncompletoVaAMisDatos() throws Exception {
        iniciarSesion("ana@correo.co");
        abrirYAsistir("Noche de Jazz");
        tocar(R.id.btn_confirmar_asistencia);
        // A profile without name and phone is sent to fragment 9 with a toast instead of paying.
        assertEquals("Debes actualizar tus datos para poder realizar una compra", ShadowToast.getTextOfLatestToast());
        assertEquals(9, DataService.CURRENT_FRAGMENT);
    }

    @Test
    public void invitarAmigosOCompartirSinAmigos() throws Exception {
        String uid = iniciarSesion("ana@correo.co").uid;
        carlaEnFacebook();
        abrir();
        abrirEvento("Noche de Jazz");
        tocar(R.id.btn_invitar);
        // With no stored Facebook friends, inviting falls back to a plain share intent carrying
        // the event's link.
        Intent compartir = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).contains("index.php?v=evento&id=1&n=noche-de-jazz"));

        OneObjectAmigos carla = new OneObjectAmigos(), diego = new OneObjectAmigos();
        carla.id = "f1"; carla.nombre = "Carla Ruiz"; diego.id = "f2"; diego.nombre = "Diego";
        // Once two friends are stored, the invite button opens a selection dialog instead.
        DataService.setListaAmigos(RuntimeEnvironment.getApplication(), Arrays.asList(carla, diego));
        tocar(R.id.btn_invitar);
        assertEquals("Selecciona tus amigos", shadowOf(dialogo()).getTitle().toString());
        // Picks the first entry, Carla, then confirms to send the invitation.
        shadowOf(dialogo()).clickOnItem(0);
        aceptar();
        assertEquals("Invitación enviada", ShadowToast.getTextOfLatestToast());
        assertEquals("Invitado", texto(invitado(), R.id.accion_amigo_invitado));
        assertEquals("[{\"nombre\":\"Carla Ruiz\",\"idf\":\"f1\",\"accion\":\"Invitado\"}]",
                tarea(DataService.TASK_GET_AMIGOS_INVITADOS, "uid", uid, "eid", "1").get("amigos").toString());
    }

    @Test
    public void compartirEventoDesdeElMenu() {
        abrir();
        abrirEvento("La Vorágine en Escena");
        shadowOf(main).clickMenuItem(R.id.action_share_evento);
        Intent compartir = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        String texto = compartir.getStringExtra(Intent.EXTRA_TEXT);
        // (?s) lets .* cross line breaks. The text must hold the event link with its slug,
        // followed by the image URL ending in evento-2-a.png.
        assertTrue(texto, texto.matches("(?s).*index\\.php\\?v=evento&id=2&n=la-vorágine-en-escena.*img/evento-2-a\\.png"));
    }

    @Test
    public void mapaMuestraElLugar() {
        abrir();
        abrirEvento("Noche de Jazz");
        tocar(R.id.container_mapa_evento);
        // Tapping the map area switches Main to fragment 15 with the venue's name, address and
        // coordinates.
        assertEquals(15, DataService.CURRENT_FRAGMENT);
        assertEquals("Teatro Colón", texto(R.id.txt_lugar_name));
        assertEquals("Calle 10 # 5-32", texto(R.id.txt_lugar_direccion));
        assertEquals("4.5966, -74.0746", texto(R.id.txt_lugar_coordenadas));
    }

    @Test
    public void topePorLosQueQuedanYAgotado() throws Exception {
        iniciarSesion("ana@correo.co");
        String otro = registrar("carla@correo.co").uid;
        // Another user holds two paid tickets for event 2, which leaves one, so + stops at 1.
        servidor.marcarPagado(otro, "2", 2);
        abrirYAsistir("La Vorágine en Escena");
        tocar(R.id.txt_mas_entradas);
        assertEquals("1", texto(R.id.txt_num_entradas));

        // One more paid ticket sells the event out. The detail is reopened so it reads the new
        // stock.
        servidor.marcarPagado(otro, "2", 1);
        atras();
        abrirEvento("La Vorágine en Escena");
        tocar(R.id.btn_asistire);
        assertEquals(AGOTADO, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, vista(R.id.container_asistire).getVisibility());
        // Clearing toasts proves that the + tap itself shows the sold-out message, not the earlier
        // toast.
        ShadowToast.reset();
        tocar(R.id.txt_mas_entradas);
        assertEquals(AGOTADO, ShadowToast.getTextOfLatestToast());
        assertEquals("1", texto(R.id.txt_num_entradas));
    }

    @Test
    public void validarDatosDelPerfil() {
        OneDatosPerfil p = DataService.DATOS_PERFIL = new OneDatosPerfil();
        // The activity is only constructed, without its lifecycle, because validarDatos reads
        // nothing but the static DATOS_PERFIL.
        DetalleEventoActivity detalle = new DetalleEventoActivity();
        p.name = "Ana"; p.email = "ana@correo.co"; p.phone = "123456";
        // A six-character phone passes and a five-character one fails. A name that is an email or
        // empty fails, and so does an email without a dot in its domain.
        assertTrue(detalle.validarDatos());
        p.phone = "12345";
        assertFalse(detalle.validarDatos());
        p.phone = "3001234567"; p.name = "ana@correo.co";
        assertFalse(detalle.validarDatos());
        p.name = "";
        assertFalse(detalle.validarDatos());
        p.name = "Ana"; p.email = "ana@correo";
        assertFalse(detalle.validarDatos());
    }

    /** The backend's msg for a failed task, or "ok". */
    private String msg(String task, String... campos) throws Exception {
        JsonObject r = tarea(task, campos);
        return r.get("result").getAsInt() == 2 ? "ok" : r.get("msg").getAsString();
    }

    private String orden(String uid, String eid, int n) throws Exception {
        // The quantity is sent as a string field.
        return msg(DataService.TASK_ORDEN, "uid", uid, "eid", eid, "cantidad", "" + n);
    }

    @Test
    public void reglasDeCompraDelServidor() throws Exception {
        String uid = registrar("ana@correo.co").uid, otro = registrar("carla@correo.co").uid;
        redimir(uid, registrar("beto@correo.co"));
        // The server rejects more than 2 tickets per order and a quantity of 0. It rejects an
        // order the $ 10.000 credit can't cover, and the guest uid "0".
        assertEquals("Solo puedes comprar 2 tiquetes por compra", orden(uid, "4", 3));
        assertEquals("La cantidad de tiquetes no es válida", orden(uid, "4", 0));
        assertEquals("Tu crédito no alcanza para esta compra", orden(uid, "1", 1));
        assertEquals("Debes iniciar sesión", orden("0", "4", 1));
        assertEquals("ok", orden(uid, "4", 2));
        assertEquals(2, tiquetes(uid).size());
        servidor.marcarPagado(otro, "2", 2);
        // With two tickets held by another user, the server reports how many remain instead of
        // selling 2.
        assertEquals("Solo quedan 1 tiquetes para este evento", orden(uid, "2", 2));
        servidor.marcarPagado(otro, "2", 1);
        assertEquals(AGOTADO, orden(uid, "2", 1));
        // marcarPagado returns false and records nothing once the event is sold out.
        assertFalse(servidor.marcarPagado(uid, "2", 1));
    }

    private String favorito(String uid, String tipo, String eliminar) throws Exception {
        // "eliminar" "1" removes the favorite, and "0" adds it.
        return msg(DataService.TASK_FAVORITO, "uid", uid, "tipo", tipo, "tid", "3", "eliminar", eliminar);
    }

    @Test
    public void reglasDeFavoritoDelServidor() throws Exception {
        String uid = registrar("ana@correo.co").uid;
        favorito(uid, "like", "0");
        // Liking twice stores one entry, so duplicates are not kept.
        favorito(uid, "like", "0");
        assertEquals(Arrays.asList("3"), ids(uid, "like_evento", ""));
        favorito(uid, "like", "1");
        assertEquals(0, ids(uid, "like_evento", "").size());
        assertEquals("Debes iniciar sesión", favorito("0", "like", "0"));
        // A "view" favorite is accepted even from guest uid "0" and is counted as a view of event
        // 3.
        favorito("0", "view", "0");
        assertEquals(1, vistas("3"));
    }
}
