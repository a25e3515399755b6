/*
 * Robolectric tests of the account flows: email registration, email and Facebook login, password
 * reset, guest entry, logout, the tutorial and analytics hits. Direct tarea/post calls check the
 * server's account rules. UI tests fill in views and tap buttons through enviar, then take the
 * intent the activity started and build the next activity from it, so each test moves screen by
 * screen. DataService's static DATOS_PERFIL, IS_LOGIN and LISTA_AMIGOS are shared between the app
 * and the tests. perfilRecargado drops the in-memory copies and reloads them, which proves that a
 * value was persisted rather than only held in memory.
 */
package co.milenor.planapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Servicios.LoginFacebook.OneObjectAmigos;

import com.facebook.FacebookActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.stream.IntStream;

import static co.milenor.planapp.Helpers.DataService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CuentaTest extends PruebaBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Types each (view id, text) pair into the screen, then taps the button. */
    private static void enviar(Activity a, int boton, Object... idTexto) {
        // idTexto alternates an Integer view id and a String text, so enviar(a, b, R.id.x, "ana")
        // sets x to "ana". An odd length throws ArrayIndexOutOfBoundsException and swapped types
        // throw ClassCastException. Views keep their text between calls, so a later call may set
        // only the field that changes.
        for (int i = 0; i < idTexto.length; i += 2) ((TextView) a.findViewById((Integer) idTexto[i])).setText((String) idTexto[i + 1]);
        // The click comes after every field is filled, so the click handler reads the new values.
        a.findViewById(boton).performClick();
        esperar();
    }

    static Intent siguiente(Activity a) {
        // Robolectric removes and returns the oldest recorded started intent, or null when none is
        // pending. assertNull(siguiente(a)) therefore means nothing was launched since the last
        // call.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Checks that the intent opens that screen and returns it. */
    static Intent abre(Class<?> pantalla, Intent i) {
        // An implicit intent has no component, so this throws NullPointerException instead of
        // failing the assertion.
        assertEquals(pantalla.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> T abrir(Class<T> clase, Intent i) {
        // A null intent is accepted here, and setup() runs create, start and resume before the
        // activity is returned.
        return Robolectric.buildActivity(clase, i).setup().get();
    }

    static Fragment pantalla(MainActivity m) {
        // The fragment in R.id.container is the screen MainActivity is currently showing, and
        // tests check its class.
        return m.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static MainActivity abrirMain(Intent intent) {
        MainActivity m = abrir(MainActivity.class, intent);
        // Waits after setup so that what MainActivity does on creation has settled before callers
        // inspect its fragment or hits.
        esperar();
        return m;
    }

    /** A Facebook sign-in's result for that user, with two friends. */
    static Intent facebook(String id) {
        // Callers chain the name, email and gender extras onto this intent. The friend order
        // matters, because getListaAmigos later returns "Luis Paz" at index 1.
        return new Intent().putExtra(FacebookActivity.EXTRA_USER_ID, id)
                .putExtra(FacebookActivity.EXTRA_FRIEND_IDS, new String[]{"fb-1", "fb-2"})
                .putExtra(FacebookActivity.EXTRA_FRIEND_NAMES, new String[]{"Ana Gil", "Luis Paz"});
    }

    static void perfilRecargado() {
        // Both statics are reset first, so a non-null profile or a true IS_LOGIN afterwards can
        // only come from what getDatosPerfil restored.
        DATOS_PERFIL = null;
        IS_LOGIN = false;
        getDatosPerfil(RuntimeEnvironment.getApplication());
    }

    private JsonObject registro(String email, String p1, String p2) throws Exception {
        return tarea(TASK_REGISTRO_CORREO, "jform[email]", email, "jform[password1]", p1, "jform[password2]", p2);
    }

    private JsonObject login(String email, String clave) throws Exception {
        return tarea(TASK_LOGIN_CORREO, "jform[email]", email, "jform[password]", clave);
    }

    private static String msg(JsonObject r) {
        // A result of 2 counts as success and is mapped to "ok". Any other result exposes the
        // server's msg. A reply without "result" throws NullPointerException.
        return r.get("result").getAsInt() == 2 ? "ok" : r.get("msg").getAsString();
    }

    private static void registrar(Activity a, String c1, String c2, String p1, String p2) {
        // The four pairs fill email, repeated email, password and repeated password, in that
        // order.
        enviar(a, R.id.btn_crear_cuenta, R.id.txt_correo_reg, c1, R.id.txt_re_correo, c2, R.id.txt_password, p1, R.id.txt_password_reg, p2);
    }

    @Test
    public void registroCorreoRevisaLosCamposYAbreTutorial() throws Exception {
        RegistroCorreoActivity reg = abrir(RegistroCorreoActivity.class, null);
        // The emails differ only in ".co" and ".com", and the app rejects them with its own toast.
        registrar(reg, "ana@correo.co", "ana@correo.com", "clave123", "clave123");
        assertEquals("Los correos no coinciden", ShadowToast.getTextOfLatestToast());
        registrar(reg, "ana", "ana", "clave123", "clave124"); // if sent: the server's "El correo no es válido"
        assertEquals("Las contraseñas no coinciden", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt opened a screen, and the following login shows that no account
        // was created either.
        assertNull(siguiente(reg));
        assertEquals("El correo no está registrado", msg(login("ana@correo.co", "clave123")));

        registrar(reg, "ana@correo.co", "ana@correo.co", "clave123", "clave123");
        // The "REGISTRO_CORREO" = "SI" extra marks a tutorial that was reached from registration.
        assertEquals("SI", abre(Tutorial.class, siguiente(reg)).getStringExtra("REGISTRO_CORREO"));
        assertEquals("ok", msg(login("ana@correo.co", "clave123")));
        perfilRecargado();
        assertEquals("ana@correo.co", DATOS_PERFIL.email);
        assertTrue(IS_LOGIN);
    }

    @Test
    public void trasElRegistroTutorialPreferenciasCiudadesYEventos() throws Exception {
        OneDatosPerfil perfil = iniciarSesion("ana@correo.co");
        // The intent carries the same extra the registration flow sets, so the tutorial behaves as
        // it does after sign-up.
        Tutorial tutorial = abrir(Tutorial.class, new Intent(app, Tutorial.class).putExtra("REGISTRO_CORREO", "SI"));
        enviar(tutorial, R.id.btn_terminar_tutorial);
        MainActivity m = abrirMain(siguiente(tutorial));
        // Finishing that tutorial lands on Preferencias, and its back button moves to Ciudades.
        assertTrue(pantalla(m) instanceof Preferencias);
        enviar(m, R.id.btn_volver_preferencias);
        assertTrue(pantalla(m) instanceof Ciudades);
        // The cities page (its JS) reports the city chosen.
        WebView web = (WebView) m.findViewById(R.id.web_ciudades);
        ((Ciudades.WebAppInterface) shadowOf(web).getJavascriptInterface("webConnector")).getJson("ciudad", "{\"id\":\"2\"}");
        esperar();
        assertTrue(pantalla(m) instanceof EventosActivity);
        for (JsonElement c : tarea(TASK_CIUDADES, "uid", perfil.uid).getAsJsonArray("ciudades")) {
            JsonObject ciudad = c.getAsJsonObject();
            // The server must mark only the chosen city active: "1" for id 2 and "0" for every
            // other city.
            assertEquals(ciudad.get("id").getAsString().equals("2") ? "1" : "0", ciudad.get("activa").getAsString());
        }
    }

    @Test
    public void loginCorreoMuestraElErrorDelServidorOAbreMain() throws Exception {
        // The account is created straight on the server, so only the login screen is exercised.
        registro("luis@correo.co", "clave123", "clave123");
        LoginCorreoActivity a = abrir(LoginCorreoActivity.class, null);
        // The login screen reuses the btn_crear_cuenta and txt_correo_reg ids from the
        // registration layout.
        enviar(a, R.id.btn_crear_cuenta, R.id.txt_correo_reg, "luis@correo.co", R.id.txt_password, "otra");
        assertEquals("La contraseña es incorrecta", ShadowToast.getTextOfLatestToast());
        assertNull(siguiente(a));
        // Only the password is retyped; the email is still in its field from the failed attempt.
        enviar(a, R.id.btn_crear_cuenta, R.id.txt_password, "clave123");
        abre(MainActivity.class, siguiente(a));
        perfilRecargado();
        assertEquals("luis@correo.co", DATOS_PERFIL.email);
        assertTrue(IS_LOGIN);
    }

    @Test
    public void recordarClaveMuestraElMensajeDelServidor() throws Exception {
        registro("eva@correo.co", "clave123", "clave123");
        ResetPasswordActivity a = abrir(ResetPasswordActivity.class, null);
        enviar(a, R.id.btn_crear_cuenta, R.id.txt_correo_reg, "eva@correo.co");
        assertEquals("Te enviamos un correo a eva@correo.co para restablecer tu contraseña", ShadowToast.getTextOfLatestToast());
        enviar(a, R.id.btn_crear_cuenta, R.id.txt_correo_reg, "nadie@correo.co");
        assertEquals("El correo no está registrado", ShadowToast.getTextOfLatestToast());
        // After respuestaSinJson, the same valid request yields the app's own connection-error
        // toast instead of a server message.
        respuestaSinJson();
        enviar(a, R.id.btn_crear_cuenta, R.id.txt_correo_reg, "eva@correo.co");
        assertEquals("Error en la conexion", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginFacebookCreaElUsuarioGuardaPerfilYAmigos() throws Exception {
        LoginHome home = abrir(LoginHome.class, null);
        enviar(home, R.id.img_login_facebook);
        // abre first checks that the tap launched FacebookActivity. receiveResult then hands home
        // a RESULT_OK carrying user fb-77 with two friends, as if that activity had returned.
        shadowOf(home).receiveResult(abre(FacebookActivity.class, siguiente(home)), Activity.RESULT_OK, facebook("fb-77").putExtra(FacebookActivity.EXTRA_FIRST_NAME, "Eva")
                .putExtra(FacebookActivity.EXTRA_LAST_NAME, "Ruiz").putExtra(FacebookActivity.EXTRA_EMAIL, "eva@correo.co")
                .putExtra(FacebookActivity.EXTRA_GENDER, "female"));
        esperar();
        abre(MainActivity.class, siguiente(home));

        JsonObject usuario = tarea(TASK_REGISTRO_FACEBOOK, "user[id]", "fb-77").getAsJsonObject("user");
        assertEquals("Eva", usuario.get("name").getAsString());
        // The server stored the Facebook "female" gender as "F".
        assertEquals("F", usuario.get("gender").getAsString());
        perfilRecargado();
        assertTrue(IS_LOGIN);
        assertEquals(usuario.get("uid").getAsString(), DATOS_PERFIL.uid);
        assertEquals("fb-77", DATOS_PERFIL.id_facebook);
        // Reloads the friends that the Facebook result carried, in their original order.
        getListaAmigos(app);
        assertEquals(2, LISTA_AMIGOS.size());
        assertEquals("Luis Paz", LISTA_AMIGOS.get(1).nombre);
    }

    @Test
    public void invitadoEntraConUidCero() {
        LoginHome home = abrir(LoginHome.class, null);
        // Closing the login screen enters as a guest. The profile gets uid "0", IS_LOGIN stays
        // false, and Main opens on EventosActivity.
        enviar(home, R.id.cierre_login);
        MainActivity m = abrirMain(siguiente(home));
        assertEquals("0", DATOS_PERFIL.uid);
        assertFalse(IS_LOGIN);
        assertTrue(pantalla(m) instanceof EventosActivity);
    }

    @Test
    public void cerrarSesionQuitaElTokenBorraElPerfilYAbreLogin() throws Exception {
        OneDatosPerfil perfil = iniciarSesion("ana@correo.co");
        String token = GoogleCloudMessaging.getInstance(app).register("x");
        // The device token is registered on the server first, so the later removal attempt shows
        // whether logout already removed it.
        post("option", DATA_OPTION_PUSH, "task", TASK_SET_TOKEN, "token", token, "id_user", perfil.uid, "tipo", "android");
        // The "VOLVER_MENU" = "SI" extra makes Main open on the settings screen, as the tutorial
        // test below asserts.
        MainActivity m = abrirMain(new Intent(app, MainActivity.class).putExtra("VOLVER_MENU", "SI"));
        enviar(m, R.id.txt_cerrar_sesion);
        // Logout asks for confirmation, and only the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar();
        abre(LoginHome.class, siguiente(m));
        perfilRecargado();
        assertNull(DATOS_PERFIL);
        assertFalse(IS_LOGIN);
        // The server answering "not registered" proves that logout already removed this token.
        assertEquals("El dispositivo no estaba registrado", msg(post("option", DATA_OPTION_PUSH,
                "task", TASK_REMOVE_TOKEN, "token", token, "tipo", "android")));
    }

    @Test
    public void tutorialDesdeAjustesVuelveAAjustes() throws Exception {
        iniciarSesion("ana@correo.co");
        MainActivity m = abrirMain(new Intent(app, MainActivity.class).putExtra("VOLVER_MENU", "SI"));
        ListView items = (ListView) m.findViewById(R.id.lista_items_ajustes);
        // Position 3 of the settings list opens the tutorial. getChildAt(3) returns null unless
        // the list has laid out at least four rows.
        items.performItemClick(items.getChildAt(3), 3, 3);
        Tutorial t = abrir(Tutorial.class, abre(Tutorial.class, siguiente(m)));
        enviar(t, R.id.btn_terminar_tutorial);
        Intent volver = siguiente(t);
        // A tutorial opened from settings sends "VOLVER_MENU" back, so Main reopens on
        // AjustesActivity.
        assertEquals("SI", volver.getStringExtra("VOLVER_MENU"));
        assertTrue(pantalla(abrirMain(volver)) instanceof AjustesActivity);
    }

    private boolean hayHit(String... kv) {
        // kv alternates key and value, and a hit matches when every key maps to its value. For
        // example, ("type", "event", "label", "email") needs both entries. A trailing odd key is
        // ignored because of kv.length / 2, and an empty kv matches any hit.
        return ((InitAplication) app).getTracker(InitAplication.TrackerPlanApp.APP_TRACKER).hits.stream()
                .anyMatch(hit -> IntStream.range(0, kv.length / 2).allMatch(i -> kv[2 * i + 1].equals(hit.get(kv[2 * i]))));
    }

    @Test
    public void hitsDePantallaYDeEventoLleganAlTracker() throws Exception {
        registro("luis@correo.co", "clave123", "clave123");
        LoginCorreoActivity a = abrir(LoginCorreoActivity.class, null);
        // The screen hit is already present right after the activity is created, before any tap.
        assertTrue(hayHit("type", "appview", "screen", "Login/registro"));
        enviar(a, R.id.btn_crear_cuenta, R.id.txt_correo_reg, "luis@correo.co", R.id.txt_password, "clave123");
        assertTrue(hayHit("type", "event", "category", "Usuarios", "action", "login", "label", "email"));
        abrirMain(siguiente(a));
        assertTrue(hayHit("type", "appview", "screen", "/eventos"));
    }

    // ---------------------------------------------------------------- reglas

    @Test
    public void perfilGuardadoBanderaDeSesionYAmigos() {
        OneDatosPerfil p = new OneDatosPerfil();
        p.uid = "7";
        IS_LOGIN = true;
        // setDatosPerfil saves both the profile and the IS_LOGIN flag, and both survive the
        // reload.
        setDatosPerfil(app, p);
        perfilRecargado();
        assertEquals("7", DATOS_PERFIL.uid);
        assertTrue(IS_LOGIN);
        // clearDatosPerfil empties the in-memory profile and the stored copy, so the reload finds
        // nothing and IS_LOGIN stays false.
        clearDatosPerfil(app, false);
        assertNull(DATOS_PERFIL);
        perfilRecargado();
        assertNull(DATOS_PERFIL);
        assertFalse(IS_LOGIN);

        OneObjectAmigos amigo = new OneObjectAmigos();
        amigo.id = "fb-2";
        // The friend list also round-trips through storage, and clearListaAmigos leaves nothing to
        // reload.
        setListaAmigos(app, Collections.singletonList(amigo));
        getListaAmigos(app);
        assertEquals("fb-2", LISTA_AMIGOS.get(0).id);
        clearListaAmigos(app);
        getListaAmigos(app);
        assertNull(LISTA_AMIGOS);
    }

    @Test
    public void indexarValorSeparaLosMiles() {
        // Digits are grouped in threes from the right with '.', so "1234567" becomes "1.234.567",
        // and three digits or fewer stay unchanged.
        assertEquals("999", indexarValor("999"));
        assertEquals("1.000", indexarValor("1000"));
        assertEquals("45.000", indexarValor("45000"));
        assertEquals("1.234.567", indexarValor("1234567"));
    }

    @Test
    public void reglasDeCuentaDelServidor() throws Exception {
        String uid = registro("ana@correo.co", "clave123", "clave123").getAsJsonObject("user").get("uid").getAsString();
        assertEquals("El correo ya está registrado", msg(registro("ANA@correo.co", "x1", "x1")));
        assertEquals("El correo no es válido", msg(registro("ana@correo", "x1", "x1")));
        assertEquals("Las contraseñas no coinciden", msg(registro("eva@correo.co", "x1", "x2")));
        assertEquals("La contraseña es incorrecta", msg(login("ana@correo.co", "mala")));
        assertEquals("El correo no está registrado", msg(login("nadie@correo.co", "x1")));
        assertEquals("El correo no está registrado", msg(tarea(TASK_RESET_PASSWORD, "jform[email]", "nadie@correo.co")));
        // Facebook with the same email finds the email account.
        assertEquals(uid, tarea(TASK_REGISTRO_FACEBOOK, "user[id]", "fb-9", "user[email]", "ana@correo.co").getAsJsonObject("user").get("uid").getAsString());
    }

    private JsonObject actualizar(String uid, String p1, String p2) throws Exception {
        // Every profile field is sent on each update. The password fields decide whether the
        // password changes.
        return tarea(TASK_UPDATE, "jform[uid]", uid, "jform[name]", "Ana",
                "jform[lastname]", "Gil", "jform[email]", "ana@correo.co", "jform[phone]", "3001234567",
                "jform[password1]", p1, "jform[password2]", p2);
    }

    @Test
    public void actualizarCambiaLaClaveSoloSiSonIguales() throws Exception {
        String uid = registro("ana@correo.co", "clave123", "clave123").getAsJsonObject("user").get("uid").getAsString();
        assertEquals("Las contraseñas no coinciden", msg(actualizar(uid, "nueva1", "nueva2")));
        // Empty password fields update the profile but keep the old password, as the following
        // login with "clave123" shows.
        assertEquals("ok", msg(actualizar(uid, "", "")));
        assertEquals("ok", msg(login("ana@correo.co", "clave123")));
        // Two matching new passwords replace the old one, which then stops working.
        assertEquals("ok", msg(actualizar(uid, "nueva1", "nueva1")));
        assertEquals("ok", msg(login("ana@correo.co", "nueva1")));
        assertEquals("La contraseña es incorrecta", msg(login("ana@correo.co", "clave123")));
    }
}
