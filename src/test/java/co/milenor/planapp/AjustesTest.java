/*
 * Drives the settings screens of a signed-in user through MainActivity under Robolectric. The
 * tests check the UI (screen numbers, toasts, loaded pages) and what the backend ends up holding,
 * read back through service tasks or, where no task returns it, straight out of the server object
 * by reflection. Each test starts from the sign-in made in entrar.
 */
package co.milenor.planapp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static co.milenor.planapp.Helpers.DataService.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 (my data), 19 (preferences), 20 (cities), 22 (contact), 23 (terms, FAQ, privacy) and their rules. */
public class AjustesTest extends PruebaBase {

    /**
     * Profile of the user signed in before each test; its uid is what the direct task calls pass.
     */
    private OneDatosPerfil yo;

    @Before
    public void entrar() throws Exception { yo = iniciarSesion("ana@correo.co"); }

    /** Starts MainActivity (logged in), opens settings from the drawer and taps settings row {@code fila}. */
    private static MainActivity abrirAjuste(int fila) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar();
        // Drawer position 2 is settings in NavigationDrawerFragment's item order. The click goes
        // through the drawer's listener, so the host's callback picks the screen.
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(2);
        esperar();
        tocarFila(main, fila);
        return main;
    }

    private static void tocarFila(MainActivity main, int fila) {
        shadowOf((ListView) main.findViewById(R.id.lista_items_ajustes)).performItemClick(fila);
        esperar();
    }

    private static void escribir(MainActivity main, int id, String texto) { ((EditText) main.findViewById(id)).setText(texto); }

    /**
     * The WebView shadow records the last URL given to loadUrl, including javascript: calls, so
     * the tests see both the page loaded and the scripts run in it.
     */
    private static String url(MainActivity main, int id) { return shadowOf((WebView) main.findViewById(id)).getLastLoadedUrl(); }

    /** The ids of a list reply's entries whose {@code marca} is 1. */
    private static List<String> marcados(JsonArray lista, String marca) {
        // The mark is compared as text, so a numeric 1 in the reply matches too, since getAsString
        // turns it into "1".
        List<String> ids = new ArrayList<>();
        for (JsonElement e : lista)
            if (e.getAsJsonObject().get(marca).getAsString().equals("1")) ids.add(e.getAsJsonObject().get("id").getAsString());
        return ids;
    }

    private List<String> categoriasDe(String uid) throws Exception {
        // Asks the backend for the user's categories directly, so the check does not depend on
        // what the screen shows.
        return marcados(tarea(TASK_PREFERENCIAS, "uid", uid).getAsJsonArray("categorias"), "interested");
    }

    private List<String> ciudadDe(String uid) throws Exception {
        return marcados(tarea(TASK_CIUDADES, "uid", uid).getAsJsonArray("ciudades"), "activa");
    }

    /** What the backend keeps but no task reads back (contact messages, city suggestions). */
    @SuppressWarnings("unchecked")
    private List<String[]> guardados(String campo) throws Exception { return (List<String[]>) leer(leer(servidor, "estado"), campo); }

    private static Object leer(Object o, String campo) throws Exception {
        // getDeclaredField only finds fields declared on the object's own class, not inherited
        // ones; setAccessible lets private fields be read.
        Field f = o.getClass().getDeclaredField(campo);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void misDatosConFechaDelSelectorLlegaAlServidorYAlPerfilGuardado() throws Exception {
        MainActivity main = abrirAjuste(0);
        assertEquals(9, CURRENT_FRAGMENT);
        assertEquals("ana@correo.co", texto(main, R.id.txt_correo_perfil));
        tocar(main, R.id.txt_nacimiento_perfil);
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 2 shows as month 03 in the field.
        selector.updateDate(1990, 2, 7);
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        assertEquals("1990-03-07", texto(main, R.id.txt_nacimiento_perfil));
        escribir(main, R.id.txt_nombre_perfil, "Ana");
        escribir(main, R.id.txt_apellido_perfil, "Gómez");
        escribir(main, R.id.txt_correo_perfil, "ana.gomez@correo.co");
        escribir(main, R.id.txt_telefono_perfil, "3001234567");
        tocar(main, R.id.btn_update_cuenta);
        assertEquals("Datos actualizados.", ShadowToast.getTextOfLatestToast());

        // Logging in with the new email and the old password shows the server took the change.
        JsonObject enServidor = tarea(TASK_LOGIN_CORREO, "jform[email]", "ana.gomez@correo.co", "jform[password]", "clave123")
                .getAsJsonObject("user");
        // Clearing the field first makes the second set of checks read stored preferences rather
        // than memory.
        DATOS_PERFIL = null;
        getDatosPerfil(RuntimeEnvironment.getApplication());
        OneDatosPerfil g = DATOS_PERFIL;
        // Each row is field name, expected value and saved value; the field name is the assertion
        // message, so a failure names its field.
        String[][] campos = {{"name", "Ana", g.name}, {"lastname", "Gómez", g.lastname}, {"email", "ana.gomez@correo.co", g.email},
                {"phone", "3001234567", g.phone}, {"birthday", "1990-03-07", g.birthday}};
        for (String[] c : campos) {
            assertEquals(c[0], c[1], enServidor.get(c[0]).getAsString());
            assertEquals(c[0], c[1], c[2]);
        }
    }

    @Test
    public void misDatosSeGuardanAunqueLaRespuestaLlegueTrasSalir() throws Exception {
        MainActivity main = abrirAjuste(0);
        escribir(main, R.id.txt_nombre_perfil, "Ana");
        escribir(main, R.id.txt_apellido_perfil, "Gómez");
        // The screen changes to 0 before waiting, so the update's reply arrives after leaving my
        // data, and the profile must still end up saved.
        main.findViewById(R.id.btn_update_cuenta).performClick();
        main.showFragment(0, false);
        main.getSupportFragmentManager().executePendingTransactions();
        esperar();
        DATOS_PERFIL = null;
        getDatosPerfil(RuntimeEnvironment.getApplication());
        assertEquals("Gómez", DATOS_PERFIL.lastname);
    }

    @Test
    public void misDatosValidaAntesDeEnviar() throws Exception {
        // A second account makes its email already taken, for the server-side rejection row.
        registrar("luis@correo.co");
        MainActivity main = abrirAjuste(0);
        int[] campos = {R.id.txt_nombre_perfil, R.id.txt_apellido_perfil, R.id.txt_correo_perfil,
                R.id.txt_password_perfil, R.id.txt_repassword_perfil};
        // Rows that also set a new password get a different message for an empty name, so both
        // validation paths are covered. Only the taken-email row needs the server.
        String[][] casos = { // nombre, apellido, correo, clave, repetida, mensaje
                {"", "Gómez", "ana@correo.co", "", "", "El nombre obligatorio"},
                {"Ana", "", "ana@correo.co", "", "", "El apellido obligatorio"},
                {"Ana", "Gómez", "ana@correo", "", "", "El correo es incorrecto"},
                {"Ana", "Gómez", "ana@correo.co", "nueva1", "nueva2", "Las contraseñas no coinciden"},
                {"Ana", "Gómez", "luis@correo.co", "", "", "El correo ya está registrado"}, // by the server
                {"", "Gómez", "ana@correo.co", "nueva1", "nueva1", "El nombre no puede estar vacio"},
                {"Ana", "", "ana@", "nueva1", "nueva1", "El correo es incorrecto"}};
        for (String[] caso : casos) {
            for (int i = 0; i < campos.length; i++) escribir(main, campos[i], caso[i]);
            tocar(main, R.id.btn_update_cuenta);
            assertEquals(caso[5], ShadowToast.getTextOfLatestToast());
        }
        // The old email and password still log in and the name is unchanged, so none of the
        // rejected attempts reached the account.
        JsonObject login = tarea(TASK_LOGIN_CORREO, "jform[email]", "ana@correo.co", "jform[password]", "clave123");
        assertEquals("ana@correo.co", login.getAsJsonObject("user").get("name").getAsString());
    }

    @Test
    public void preferenciasDelServidorYTocarCambiaLaCategoria() throws Exception {
        // Marks category 6 on the server before the screen opens, so the page has to show server
        // data.
        tarea(TASK_SETCATEGORIAS, "uid", yo.uid, "cid", "6", "activar", "1");
        MainActivity main = abrirAjuste(1);
        assertEquals(7, CURRENT_FRAGMENT);
        assertEquals("file:///android_asset/app_web/categorias.html", url(main, R.id.web_preferencias));
        // The page's JavaScript bridge is fetched by its registered name, webConnector, and called
        // directly as the page would call it.
        Preferencias.WebAppInterface pagina = (Preferencias.WebAppInterface)
                shadowOf((WebView) main.findViewById(R.id.web_preferencias)).getJavascriptInterface("webConnector");
        JsonArray categorias = JsonParser.parseString(pagina.setVals()).getAsJsonArray();
        assertEquals(5, categorias.size());
        assertEquals(List.of("6"), marcados(categorias, "interested"));

        // A tap reports the category's current state. interested 0 turns category 4 on and runs
        // activarCategoria("4","1") in the page; interested 1 turns 6 off. The server then holds
        // only 4.
        pagina.getJson("{\"id\":4,\"interested\":0}");
        esperar();
        assertEquals("javascript:activarCategoria(\"4\",\"1\")", url(main, R.id.web_preferencias));
        pagina.getJson("{\"id\":6,\"interested\":1}");
        esperar();
        assertEquals("javascript:activarCategoria(\"6\",\"0\")", url(main, R.id.web_preferencias));
        assertEquals(List.of("4"), categoriasDe(yo.uid));
    }

    @Test
    public void ciudadesElegirYSugerir() throws Exception {
        MainActivity main = abrirAjuste(2);
        assertEquals(14, CURRENT_FRAGMENT);
        assertEquals("file:///android_asset/app_web/ciudades.html", url(main, R.id.web_ciudades));
        Ciudades.WebAppInterface pagina = (Ciudades.WebAppInterface)
                shadowOf((WebView) main.findViewById(R.id.web_ciudades)).getJavascriptInterface("webConnector");
        assertEquals(5, JsonParser.parseString(pagina.setVals()).getAsJsonArray().size());

        // Choosing city 3 toasts its name and makes it the only active city on the server. A
        // suggestion is only stored, so it is checked through guardados.
        pagina.getJson("ciudad", "{\"id\":\"3\"}");
        esperar();
        assertEquals("Tu ciudad ahora es Cali", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("3"), ciudadDe(yo.uid));
        pagina.getJson("sugerirciudad", "{\"ciudad\":\"Pasto\"}");
        esperar();
        assertEquals("Gracias, tendremos en cuenta tu sugerencia de Pasto", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{yo.uid, "Pasto"}, guardados("sugerencias").get(0));
    }

    @Test
    public void preferenciasYCiudadesSonDeCadaUsuario() throws Exception {
        OneDatosPerfil otro = iniciarSesion("otro@correo.co");
        // Categories add up, so 5 and 8 both stay, while setting a city replaces the previous one,
        // so 1 then 2 leaves only 2.
        tarea(TASK_SETCATEGORIAS, "uid", yo.uid, "cid", "5", "activar", "1");
        tarea(TASK_SETCATEGORIAS, "uid", yo.uid, "cid", "8", "activar", "1");
        tarea(TASK_SET_CIUDADES, "uid", yo.uid, "cid", "1");
        tarea(TASK_SET_CIUDADES, "uid", yo.uid, "cid", "2");
        // Each row is uid, task, field, value and expected message. uid "0" gets the sign-in
        // message, and a blank city name counts as empty.
        String[][] fallas = {{yo.uid, TASK_SETCATEGORIAS, "cid", "99", "La categoría no existe"},
                {"0", TASK_SETCATEGORIAS, "cid", "4", "Debes iniciar sesión"},
                {yo.uid, TASK_SET_CIUDADES, "cid", "99", "La ciudad no existe"},
                {yo.uid, TASK_SUGERIR_CIUDAD, "ciudad", "  ", "Escribe el nombre de la ciudad"}};
        for (String[] f : fallas) {
            JsonObject r = tarea(f[1], "uid", f[0], f[2], f[3], "activar", "1");
            // A refusal comes back with result 1 and a msg, and none of these calls change the
            // lists checked afterwards.
            assertEquals(1, r.get("result").getAsInt());
            assertEquals(f[4], r.get("msg").getAsString());
        }
        assertEquals(List.of("5", "8"), categoriasDe(yo.uid));
        assertEquals(List.of("2"), ciudadDe(yo.uid));
        // The other user's lists stay empty, so settings are kept per uid.
        assertEquals(List.of(), categoriasDe(otro.uid));
        assertEquals(List.of(), ciudadDe(otro.uid));
    }

    @Test
    public void contactoEnviaYGuardaOMuestraElRechazo() throws Exception {
        MainActivity main = abrirAjuste(6);
        assertEquals(8, CURRENT_FRAGMENT);
        ((Spinner) main.findViewById(R.id.asunto_contacto)).setSelection(2);
        escribir(main, R.id.txt_mensaje_contacto, "La app no carga mis tiquetes");
        tocar(main, R.id.btn_enviar_contacto);
        assertEquals("Gracias por escribirnos, pronto te responderemos", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{yo.uid, "2", "La app no carga mis tiquetes"}, guardados("mensajes").get(0));

        // A whitespace-only message shows the refusal and stores nothing, so the count stays at
        // one.
        escribir(main, R.id.txt_mensaje_contacto, "   ");
        tocar(main, R.id.btn_enviar_contacto);
        assertEquals("El mensaje no puede estar vacío", ShadowToast.getTextOfLatestToast());
        assertEquals(1, guardados("mensajes").size());
    }

    @Test
    public void terminosPreguntasYPoliticasCarganSuPagina() throws Exception {
        // Row 4 opens the FAQ as screen 11. Terms, FAQ and privacy share web_view_terminos, so
        // each check reads that same view's last URL.
        MainActivity main = abrirAjuste(4);
        assertEquals(11, CURRENT_FRAGMENT);
        assertEquals("FAQ", main.getTitle().toString());
        assertEquals("file:///android_asset/app_web/faq.html", url(main, R.id.web_view_terminos));
        atras(main);
        tocarFila(main, 5);
        assertEquals("Términos y condiciones", main.getTitle().toString());
        assertEquals("file:///android_asset/app_web/terminos.html", url(main, R.id.web_view_terminos));
        atras(main);
        // Screens 12 and 10 are opened directly. Showing the FAQ right after privacy checks that
        // the earlier page choice does not carry over.
        main.showFragment(12, false);
        esperar();
        assertEquals("file:///android_asset/app_web/politicas.html", url(main, R.id.web_view_terminos));
        atras(main);
        main.showFragment(10, false);
        esperar();
        assertEquals("file:///android_asset/app_web/faq.html", url(main, R.id.web_view_terminos));

        // The sign-up screen has its own terms link, which reveals a hidden container and loads
        // the same terms page in a separate web view.
        RegistroCorreoActivity registro = Robolectric.buildActivity(RegistroCorreoActivity.class).setup().get();
        registro.findViewById(R.id.txt_terminos_registro).performClick();
        assertEquals(View.VISIBLE, registro.findViewById(R.id.container_terminos).getVisibility());
        assertEquals("file:///android_asset/app_web/terminos.html",
                shadowOf((WebView) registro.findViewById(R.id.web_view_terminos_registro)).getLastLoadedUrl());
    }
}
