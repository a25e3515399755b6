/*
 * Drives the profile screens of MainActivity and calls the backend's profile, ticket, credit and
 * referral tasks directly, both to set up users and to check the rules. Users come from
 * iniciarSesion or facebook, and paid tickets from servidor.marcarPagado. Results are read back
 * through tarea helpers such as credito and estadoTiquete. Screens are checked through
 * DataService.CURRENT_FRAGMENT, view texts and the latest toast, dialog or started intent.
 */
package co.milenor.planapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Servicios.LoginFacebook.OneObjectAmigos;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static co.milenor.planapp.Helpers.DataService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 (profile), 16 (my tickets, redeem), 17 (my credit) and the backend rules under them. */
public class PerfilTest extends PruebaBase {

    /**
     * Opens MainActivity and taps the first drawer row; for a guest the screen stays 0 and the
     * assertion fails, so a user must be signed in first.
     */
    private MainActivity abrirPerfil() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar();
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(0);
        esperar();
        assertEquals(4, CURRENT_FRAGMENT);
        return main;
    }

    private String facebook(String idf, String nombre, String apellido) throws Exception {
        // The email is built from the Facebook id, so each id makes a distinct user; the new uid
        // is returned.
        return tarea(TASK_REGISTRO_FACEBOOK, "user[id]", idf, "user[name]", nombre, "user[last_name]", apellido,
                "user[email]", idf + "@correo.co", "user[gender]", "male").getAsJsonObject("user").get("uid").getAsString();
    }

    private int credito(String uid) throws Exception { return tarea(TASK_CREDITO, "uid", uid).get("valor").getAsInt(); }

    private String estadoTiquete(String uid, String tid) throws Exception {
        // Returns the status of this user's ticket tid, or null when the user has no ticket with
        // that id.
        for (JsonElement t : tarea(TASK_TIQUETE, "uid", uid).getAsJsonArray("tiquetes"))
            if (t.getAsJsonObject().get("id").getAsString().equals(tid)) return t.getAsJsonObject().get("ticket_status").getAsString();
        return null;
    }

    private List<String> actividad(String... campos) throws Exception {
        List<String> datos = new ArrayList<>();
        for (JsonElement e : tarea(TASK_SET_LISTA_AMIGOS, campos).getAsJsonArray("amigos")) {
            // Every activity entry must carry today's date in the ISO form that LocalDate prints.
            assertEquals(LocalDate.now().toString(), e.getAsJsonObject().get("fecha").getAsString());
            datos.add(e.getAsJsonObject().get("dato").getAsString());
        }
        return datos;
    }

    @Test
    public void perfilMuestraCreditoUltimoTiqueteYActividadDeAmigos() throws Exception {
        String pedro = facebook("fb77", "Pedro", "Pérez");
        // Pedro likes event 1 and buys one ticket for event 4; with him in the friend list, both
        // show up in the profile feed.
        tarea(TASK_FAVORITO, "uid", pedro, "tipo", "like", "tid", "1");
        tarea(TASK_ORDEN, "uid", pedro, "eid", "4", "cantidad", "1");
        OneDatosPerfil yo = iniciarSesion("ana@correo.co");
        servidor.marcarPagado(yo.uid, "1", 1);
        servidor.marcarPagado(yo.uid, "3", 2);
        // Redeeming Pedro's code (his name upper-cased, then MILENOR, then his uid) is what puts
        // 10.000 of credit on the profile.
        tarea(TASK_R_CODIGO, "uid", yo.uid, "codigo", "PEDROMILENOR" + pedro);
        OneObjectAmigos amigo = new OneObjectAmigos();
        amigo.id = "fb77";
        // Only friends whose Facebook id is stored here appear in the activity feed.
        setListaAmigos(RuntimeEnvironment.getApplication(), List.of(amigo));

        MainActivity main = abrirPerfil();
        View raiz = main.getWindow().getDecorView();
        // The credit text has a space after "$" and the ticket price below has none; the
        // assertions pin each form.
        assertEquals("$ 10.000", texto(raiz, R.id.valor_credito));
        // Event 3 is the ticket paid last, and its name and price fill the ticket card.
        assertEquals("Clásico de Fútbol", texto(raiz, R.id.txt_name_ticket));
        assertEquals("$50.000", texto(raiz, R.id.txt_precio_ticket));
        LinearLayout lista = (LinearLayout) main.findViewById(R.id.lista_tiquetes);
        List<String> filasAmigos = new ArrayList<>();
        // lista_tiquetes also holds rows without txt_evento_amigo, so only the friend-activity
        // rows are collected.
        for (int i = 0; i < lista.getChildCount(); i++)
            if (lista.getChildAt(i).findViewById(R.id.txt_evento_amigo) != null) filasAmigos.add(texto(lista.getChildAt(i), R.id.txt_evento_amigo));
        // The purchase row comes before the like row.
        assertEquals(List.of("Pedro Pérez compró 1 tiquete para Feria del Libro y el Sabor",
                "A Pedro Pérez le gusta Noche de Jazz"), filasAmigos);
    }

    @Test
    public void misTiquetesDetalleYRedimirConClave() throws Exception {
        OneDatosPerfil yo = iniciarSesion("ana@correo.co");
        // Event 2 is paid before event 1, and the list shows event 2 first.
        servidor.marcarPagado(yo.uid, "2", 1);
        servidor.marcarPagado(yo.uid, "1", 1);
        MainActivity main = abrirPerfil();
        tocar(main, R.id.container_mis_tickets);
        assertEquals(5, CURRENT_FRAGMENT);
        ListView lista = (ListView) main.findViewById(R.id.lista_tickets);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Noche de Jazz", texto(lista.getAdapter().getView(0, null, lista), R.id.txt_name_ticket));
        assertEquals("La Vorágine en Escena", texto(lista.getAdapter().getView(1, null, lista), R.id.txt_name_ticket));

        // Tapping a row opens the ticket detail, screen 6.
        shadowOf(lista).performItemClick(0);
        esperar();
        assertEquals(6, CURRENT_FRAGMENT);
        View raiz = main.getWindow().getDecorView();
        assertEquals("Noche de Jazz", texto(raiz, R.id.txt_titulo_detalle));
        assertEquals("#2", texto(raiz, R.id.txt_codigo_ticket));
        // The first key is refused and the second accepted, so the loop ends with the ticket
        // redeemed.
        for (String clave : new String[]{"1111", "2468"}) {
            tocar(main, R.id.btn_redimir_ticket);
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialogo.findViewById(R.id.txt_ticket_pass)).setText(clave);
            dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            esperar();
            if (clave.equals("1111")) {
                assertEquals("Código incorrecto.", ShadowToast.getTextOfLatestToast());
                // A refused key keeps the status at "1"; the accepted key moves it to "2".
                assertEquals("1", estadoTiquete(yo.uid, "2"));
            }
        }
        assertEquals("2", estadoTiquete(yo.uid, "2"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_sello_redimido).getVisibility());
        assertFalse(main.findViewById(R.id.btn_redimir_ticket).isEnabled());
        // Redeeming the same ticket again through the backend fails with result 1.
        JsonObject otraVez = tarea(TASK_REDIMIR, "uid", yo.uid, "tid", "2");
        assertEquals(1, otraVez.get("result").getAsInt());
        assertEquals("Este tiquete ya fue redimido", otraVez.get("msg").getAsString());
    }

    @Test
    public void miCreditoCodigoRedimirYCompartir() throws Exception {
        OneDatosPerfil luis = iniciarSesion("luis@correo.co");
        OneDatosPerfil yo = iniciarSesion("ana@correo.co");
        MainActivity main = abrirPerfil();
        tocar(main, R.id.container_mi_credito);
        assertEquals(13, CURRENT_FRAGMENT);
        View raiz = main.getWindow().getDecorView();
        // The user's own code: name part upper-cased, then MILENOR, then the uid.
        assertEquals("ANAMILENOR" + yo.uid, texto(raiz, R.id.txt_codigo_persona));
        assertEquals("$ 0", texto(raiz, R.id.txt_valor_tengo));

        EditText codigo = (EditText) main.findViewById(R.id.txt_set_codigo);
        // A bare name is refused on the screen with a toast, and no credit is granted.
        codigo.setText("LUIS");
        tocar(main, R.id.btn_redimir_codigo);
        assertEquals("Ingresa un código válido", ShadowToast.getTextOfLatestToast());
        assertEquals(0, credito(yo.uid));
        codigo.setText("LUISMILENOR" + luis.uid);
        tocar(main, R.id.btn_redimir_codigo);
        // A valid code gives the redeemer 10000 and the code's owner 5000, and hides the redeem
        // box.
        assertEquals("Has redimido el código con éxito, ahora tienes $10.000 en tu balance.", ShadowToast.getTextOfLatestToast());
        assertEquals("$ 10.000", texto(raiz, R.id.txt_valor_tengo));
        assertEquals(View.GONE, main.findViewById(R.id.container_codigo_redime).getVisibility());
        assertEquals(10000, credito(yo.uid));
        assertEquals(5000, credito(luis.uid));

        tocar(main, R.id.btn_comparte_codigo);
        // The share text carries the user's own code.
        Intent compartir = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertEquals("Hola, descarga planApp y obtienes $10.000 con mi código: ANAMILENOR" + yo.uid,
                compartir.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void miCreditoSinCreditoCargadoYRespuestaTrasSalir() throws Exception {
        OneDatosPerfil luis = iniciarSesion("luis@correo.co");
        OneDatosPerfil yo = iniciarSesion("ana@correo.co");
        respuestaSinJson(); // the credit is not loaded
        MainActivity main = abrirPerfil();
        tocar(main, R.id.container_mi_credito);
        assertEquals("ANAMILENOR" + yo.uid, texto(main, R.id.txt_codigo_persona));
        // While the credit is not loaded, sharing starts no activity.
        tocar(main, R.id.btn_comparte_codigo);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Points back at the test server for the redeem request.
        URL_SERVICIO = servidor.url();
        ((EditText) main.findViewById(R.id.txt_set_codigo)).setText("LUISMILENOR" + luis.uid);
        main.findViewById(R.id.btn_redimir_codigo).performClick();
        // Switching to the list right after the click, and running the pending transactions,
        // leaves the credit screen before the answer arrives; the backend must still store the
        // redeem.
        main.showFragment(0, false);
        main.getSupportFragmentManager().executePendingTransactions();
        esperar();
        assertEquals(10000, credito(yo.uid));
    }

    @Test
    public void codigoDeReferidoUnaVezNoPropioNiDesconocido() throws Exception {
        OneDatosPerfil luis = iniciarSesion("luis@correo.co");
        OneDatosPerfil eva = iniciarSesion("eva@correo.co");
        OneDatosPerfil yo = iniciarSesion("ana@correo.co");
        String[][] casos = { // codigo, msg de la falla (null: se redime)
                {"ANAMILENOR" + yo.uid, "No puedes redimir tu propio código"},
                {"NADIEMILENOR99", "El código no es válido"},
                {"EVAMILENOR" + luis.uid, "El código no es válido"},
                {"luismilenor" + luis.uid, null},
                {"EVAMILENOR" + eva.uid, "Ya redimiste un código"}};
        // A failure returns 1 with its message and a success returns 2. The order matters: the
        // last EVA code fails only because luis's code was already redeemed. A name that doesn't
        // match the uid's owner is not valid, while a lower-case code is accepted.
        for (String[] caso : casos) {
            JsonObject r = tarea(TASK_R_CODIGO, "uid", yo.uid, "codigo", caso[0]);
            assertEquals(caso[0], caso[1] == null ? 2 : 1, r.get("result").getAsInt());
            if (caso[1] != null) assertEquals(caso[1], r.get("msg").getAsString());
        }
        // Only the one successful redeem paid out: 10000 to ana, 5000 to luis, nothing to eva.
        assertEquals(10000, credito(yo.uid));
        assertEquals(5000, credito(luis.uid));
        assertEquals(0, credito(eva.uid));
        // redimio reads "1" once the user has redeemed a code.
        assertEquals("1", tarea(TASK_CREDITO, "uid", yo.uid).get("redimio").getAsString());
    }

    @Test
    public void redimirSoloTiquetesPropiosYExistentes() throws Exception {
        OneDatosPerfil luis = iniciarSesion("luis@correo.co");
        OneDatosPerfil yo = iniciarSesion("ana@correo.co");
        servidor.marcarPagado(luis.uid, "1", 1);
        // Another user's ticket gets the same message as a ticket that doesn't exist, and uid "0"
        // gets the sign-in message.
        for (String[] caso : new String[][]{{yo.uid, "1", "El tiquete no existe"}, {yo.uid, "9", "El tiquete no existe"},
                {"0", "1", "Debes iniciar sesión"}}) {
            JsonObject r = tarea(TASK_REDIMIR, "uid", caso[0], "tid", caso[1]);
            assertEquals(1, r.get("result").getAsInt());
            assertEquals(caso[2], r.get("msg").getAsString());
        }
        // Luis's ticket keeps status "1" after the refused attempts.
        assertEquals("1", estadoTiquete(luis.uid, "1"));
    }

    @Test
    public void actividadDeAmigosSoloDeLaListaYActual() throws Exception {
        String pedro = facebook("fb1", "Pedro", "Pérez");
        String otro = facebook("fb2", "Otro", "Extraño");
        String yo = iniciarSesion("ana@correo.co").uid;
        tarea(TASK_FAVORITO, "uid", pedro, "tipo", "like", "tid", "1");
        tarea(TASK_ORDEN, "uid", pedro, "eid", "4", "cantidad", "2");
        tarea(TASK_FAVORITO, "uid", otro, "tipo", "like", "tid", "2");
        // Likes by a user outside the friend list, and the user's own likes, never appear in the
        // feed.
        tarea(TASK_FAVORITO, "uid", yo, "tipo", "like", "tid", "3");
        String compra = "Pedro Pérez compró 2 tiquetes para Feria del Libro y el Sabor";
        // fb9 matches no user and adds nothing; buying two tickets gives the plural "tiquetes".
        assertEquals(List.of(compra, "A Pedro Pérez le gusta Noche de Jazz"), actividad("uid", yo, "amigos[]", "fb1", "amigos[]", "fb9"));
        // Removing the like drops its entry, while the purchase stays.
        tarea(TASK_FAVORITO, "uid", pedro, "tipo", "like", "tid", "1", "eliminar", "1");
        assertEquals(List.of(compra), actividad("uid", yo, "amigos[]", "fb1"));
        // With no amigos[] sent, the feed is empty.
        assertEquals(List.of(), actividad("uid", yo));
    }
}
