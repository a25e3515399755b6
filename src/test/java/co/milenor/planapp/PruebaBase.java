/*
 * Base for the Robolectric tests: each test gets its own backend server on a loopback port and a
 * reset `DataService`. Screens are driven with `tocar` and `atras`, and read with `texto`. Those
 * helpers idle the main looper after acting, so the AsyncTask results the click started have
 * reached the screen before the test checks it. `post`, `tarea`, `registrar` and `iniciarSesion`
 * talk to the backend over HTTP directly, to set up users and data without going through screens.
 * They all need `servidor`, which exists only between `iniciarServidor` and `detenerServidor`.
 */
package co.milenor.planapp;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement on a free port for each test, points the app at it and clears
 * the app's shared state. AsyncTasks run their background part at once, on the calling thread;
 * their results reach the screens when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    /**
     * Replaced before every test; null until the first `iniciarServidor` runs.
     */
    protected BackendServer servidor;

    @Before
    public void iniciarServidor() {
        // Each `start` builds a new server with its own state, so users, tickets and credit made
        // by one test are gone in the next.
        servidor = BackendServer.start(0);
        // Every `DataService` field the tests touch is static, so a value left by one test would
        // reach the next unless it is set back here.
        DataService.URL_SERVICIO = servidor.url();
        DataService.DATOS_PERFIL = null;
        DataService.DATOS_CREDITO = null;
        DataService.CURRENT_EVENTO = null;
        DataService.CURRENT_TICKET = null;
        DataService.LISTA_AMIGOS = null;
        DataService.CURRENT_FRAGMENT = -1;
        DataService.EVENTO_TIPO = null;
        DataService.EVENTO_TIPO_ID = null;
        DataService.DEVICE_TOKEN = null;
        DataService.PHOTO = null;
        DataService.IS_LOGIN = false;
        DataService.REGISTRO_CORREO = false;
        DataService.SHOW_TERMINOS = false;
        DataService.SHOW_PREGUNTAS = false;
        DataService.SHOW_POLITICAS = false;
        // From here on, `doInBackground` runs inside `execute` itself; `onPostExecute` still waits
        // for `esperar`.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void detenerServidor() {
        // Image loads still running would show their images during the next test's start.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().stop();
        // Stopped after the image loader, so pending image requests don't hit a server that has
        // already closed.
        servidor.stop();
    }

    /** Runs what is waiting on the main thread, the AsyncTasks' results included. */
    protected static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, as a user does, and lets the screen answer. */
    protected static void tocar(Activity pantalla, int id) {
        pantalla.findViewById(id).performClick();
        esperar();
    }

    /** Presses the back key on MainActivity. */
    protected static void atras(MainActivity main) {
        // Calls the activity's handler directly, so only `MainActivity.onKeyDown` sees the key,
        // not the views or the window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        esperar();
    }

    /**
     * Throws `ClassCastException` if the view is not a `TextView`, and `NullPointerException` if
     * the id is absent.
     */
    protected static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    protected static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** Points the app at a page of the backend that answers no JSON ("No encontrado"). */
    protected void respuestaSinJson() {
        // The server answers any path outside "/", "/index.php", "/img/" and the payment page with
        // a 404 plain-text body.
        DataService.URL_SERVICIO = servidor.url() + "nada/";
    }

    /** Posts one task to the backend, as the app's services do, and returns its reply. */
    protected JsonObject post(String... campos) throws Exception {
        // Arguments come as name/value pairs, and an odd count throws
        // `ArrayIndexOutOfBoundsException`; for example, `post("a","1","b","x y")` sends
        // "a=1&b=x+y".
        StringBuilder cuerpo = new StringBuilder();
        for (int i = 0; i < campos.length; i += 2) {
            cuerpo.append(i == 0 ? "" : "&").append(URLEncoder.encode(campos[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(campos[i + 1], "UTF-8"));
        }
        // `setDoOutput(true)` turns the request into a POST to the root URL.
        HttpURLConnection conexion = (HttpURLConnection) new URL(servidor.url()).openConnection();
        conexion.setDoOutput(true);
        try (OutputStream salida = conexion.getOutputStream()) {
            salida.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
        }
        // For a status of 400 or more, `getInputStream` throws an `IOException`, so a 500 reply
        // reaches the test as an exception, not as JSON.
        return new Gson().fromJson(new InputStreamReader(conexion.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Posts one of the app's tasks (option DATA_OPTION) with the given fields. */
    protected JsonObject tarea(String task, String... campos) throws Exception {
        // Puts option and task first: `tarea("t","uid","3")` posts option=DATA_OPTION, task=t,
        // uid=3.
        String[] todo = new String[campos.length + 4];
        System.arraycopy(new String[]{"option", DataService.DATA_OPTION, "task", task}, 0, todo, 0, 4);
        System.arraycopy(campos, 0, todo, 4, campos.length);
        return post(todo);
    }

    /** Signs up a user by email (password "clave123"), not logged in here. */
    protected OneDatosPerfil registrar(String email) throws Exception {
        // On a failed sign-up (for example, an email already taken) the reply has no "user", and
        // Gson turns that null element into a null profile.
        return new Gson().fromJson(tarea(DataService.TASK_REGISTRO_CORREO, "jform[email]", email,
                "jform[password1]", "clave123", "jform[password2]", "clave123").get("user"), OneDatosPerfil.class);
    }

    /** Signs up a user by email and leaves it logged in and stored, as the sign-up screen does. */
    protected OneDatosPerfil iniciarSesion(String email) throws Exception {
        // The profile is kept in both the static field and through `setDatosPerfil`, so screens
        // reading either place find the user.
        OneDatosPerfil perfil = registrar(email);
        DataService.IS_LOGIN = true;
        DataService.DATOS_PERFIL = perfil;
        DataService.setDatosPerfil(RuntimeEnvironment.getApplication(), perfil);
        return perfil;
    }
}
