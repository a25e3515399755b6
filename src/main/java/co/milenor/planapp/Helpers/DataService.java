/*
 * Holds app-wide state as static fields that screens read and write directly, along with the
 * constant names used for service tasks and analytics. The profile and the Facebook friend list
 * are saved as Gson JSON in a private SharedPreferences file. The get methods fill the static
 * fields from storage, the set methods only write storage, and the clear methods remove the stored
 * value and null the field. indexarValor formats money amounts for display.
 */
package co.milenor.planapp.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import co.milenor.planapp.Objetos.Credito.OneResultCredito;
import co.milenor.planapp.Objetos.Eventos.OneEventoResult;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Objetos.Tickets.OneTickets;
import co.milenor.planapp.Servicios.LoginFacebook.OneObjectAmigos;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Estado compartido de la app, datos del servicio y el perfil guardado en SharedPreferences.
 */
public class DataService {

    /** Direccion del servicio, terminada en '/'. */
    public static String URL_SERVICIO = "http://localhost:8080/";
    /** Base de los links para compartir: la vista primero y el id del evento despues. */
    public static String LINK_SHARE = URL_SERVICIO + "index.php?v=evento&id=";

    public static final String DATA_OPTION = "com_planapp";
    public static final String DATA_OPTION_PUSH = "com_push";

    /**
     * Task names that pick the service operation; AjustesTest calls the backend with these same
     * names, for example TASK_LOGIN_CORREO with the jform email and password fields.
     */
    public static final String TASK_REGISTRO_CORREO = "registro_correo";
    public static final String TASK_LOGIN_CORREO = "login_correo";
    public static final String TASK_RESET_PASSWORD = "reset_password";
    public static final String TASK_REGISTRO_FACEBOOK = "registro_facebook";
    public static final String TASK_UPDATE = "update";
    public static final String TASK_EVENTO = "eventos";
    public static final String TASK_CATEGORIAS = "categorias";
    public static final String TASK_PREFERENCIAS = "preferencias";
    public static final String TASK_SETCATEGORIAS = "setcategorias";
    public static final String TASK_CIUDADES = "ciudades";
    public static final String TASK_SET_CIUDADES = "set_ciudad";
    public static final String TASK_SUGERIR_CIUDAD = "sugerir_ciudad";
    public static final String TASK_CREDITO = "credito";
    public static final String TASK_R_CODIGO = "r_codigo";
    public static final String TASK_ORDEN = "orden";
    public static final String TASK_TIQUETE = "tiquete";
    public static final String TASK_REDIMIR = "redimir";
    public static final String TASK_FAVORITO = "favorito";
    public static final String TASK_SET_LISTA_AMIGOS = "set_lista_amigos";
    public static final String TASK_SET_INVITAR_AMIGOS = "set_invitar_amigos";
    public static final String TASK_GET_AMIGOS_INVITADOS = "get_amigos_invitados";
    public static final String TASK_CONTACTO = "contacto";
    public static final String TASK_SET_TOKEN = "set_token";
    public static final String TASK_REMOVE_TOKEN = "remove_token";

    public static final String TIPO_FAVORITO_LIKE = "like";
    public static final String TIPO_FAVORITO_VIEW = "view";

    public static final int TOTAL_FRAGMENTS = 16;

    /** Analitica: categorias, acciones y etiquetas. */
    public static final String ev_usuarios = "Usuarios";
    public static final String ev_eventos = "Eventos";
    public static final String ev_codigos = "Codigos";
    public static final String ev_visitas = "Visitas";
    public static final String ev_ciudades = "Ciudades";
    public static final String ev_categorias = "Categorias";
    public static final String ac_login = "login";
    public static final String ac_logout = "logout";
    public static final String ac_registro = "registro";
    public static final String ac_resetpassword = "resetpassword";
    public static final String ac_update = "update";
    public static final String ac_cerrar = "cerrar";
    public static final String ac_compra = "compra";
    public static final String ac_compartir = "compartir";
    public static final String ac_share = "share";
    public static final String ac_invitar = "invitar";
    public static final String ac_like = "like";
    public static final String ac_unlike = "unlike";
    public static final String ac_redimir = "redimir";
    public static final String ac_activar = "activar";
    public static final String ac_sugerir = "sugerir";
    public static final String ac_pqr = "pqr";
    public static final String lb_facebook = "facebook";
    public static final String lb_email = "email";
    public static final String lb_login = "login";
    public static final String lb_mensaje = "mensaje";
    public static final String lb_llamada = "llamada";

    /** Estado de la app. */
    public static OneDatosPerfil DATOS_PERFIL;
    /**
     * Null until getDatosPerfil finds a saved profile, and set back to null by clearDatosPerfil.
     */
    public static OneResultCredito DATOS_CREDITO;
    /**
     * The event and ticket that detail screens work on; they must be set before such a screen,
     * MapaEvento for one, is shown.
     */
    public static OneEventoResult CURRENT_EVENTO;
    public static OneTickets CURRENT_TICKET;
    public static List<OneObjectAmigos> LISTA_AMIGOS;
    /**
     * Number of the screen shown in MainActivity, -1 before any is shown; AjustesTest reads it to
     * check which screen a tap opened, for example 9 for my data.
     */
    public static int CURRENT_FRAGMENT = -1;
    public static String EVENTO_TIPO;
    public static String EVENTO_TIPO_ID;
    public static String DEVICE_TOKEN;
    public static String PHOTO;
    public static boolean IS_LOGIN;
    public static boolean REGISTRO_CORREO;
    public static boolean SHOW_TERMINOS;
    public static boolean SHOW_PREGUNTAS;
    public static boolean SHOW_POLITICAS;

    /**
     * File name and keys of the private preferences; changing them makes what users already saved
     * unreadable to this code.
     */
    private static final String PREFS = "DataService";
    private static final String KEY_PERFIL = "datos_perfil";
    private static final String KEY_LOGIN = "is_login";
    private static final String KEY_AMIGOS = "lista_amigos";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Carga el perfil guardado en DATOS_PERFIL y el estado de sesion en IS_LOGIN. */
    public static void getDatosPerfil(Context context) {
        SharedPreferences prefs = prefs(context);
        // Gson gives null for a null string, so with nothing saved DATOS_PERFIL becomes null and
        // IS_LOGIN false.
        DATOS_PERFIL = new Gson().fromJson(prefs.getString(KEY_PERFIL, null), OneDatosPerfil.class);
        IS_LOGIN = prefs.getBoolean(KEY_LOGIN, false);
    }

    /** Guarda el perfil con el estado de sesion actual. */
    public static void setDatosPerfil(Context context, OneDatosPerfil datosPerfil) {
        // The profile is stored together with the current IS_LOGIN, so that flag must already hold
        // the new session state. DATOS_PERFIL itself is not changed here. apply updates the
        // in-memory preferences at once, so a getDatosPerfil right after already sees the new
        // values.
        prefs(context).edit()
                .putString(KEY_PERFIL, new Gson().toJson(datosPerfil))
                .putBoolean(KEY_LOGIN, IS_LOGIN)
                .apply();
    }

    /** Borra el perfil guardado y deja el estado de sesion dado. */
    public static void clearDatosPerfil(Context context, boolean isLogin) {
        // Only the stored flag takes isLogin; the IS_LOGIN field in memory is left as it was.
        prefs(context).edit().remove(KEY_PERFIL).putBoolean(KEY_LOGIN, isLogin).apply();
        DATOS_PERFIL = null;
    }

    /** Carga la lista de amigos de Facebook guardada en LISTA_AMIGOS. */
    public static void getListaAmigos(Context context) {
        // The TypeToken keeps the element type, which erasure would otherwise lose, so entries
        // come back as OneObjectAmigos. With nothing saved the result is null.
        LISTA_AMIGOS = new Gson().fromJson(prefs(context).getString(KEY_AMIGOS, null),
                new TypeToken<List<OneObjectAmigos>>() {}.getType());
    }

    public static void setListaAmigos(Context context, List<OneObjectAmigos> listaAmigos) {
        // Only storage is written; LISTA_AMIGOS keeps its old value until getListaAmigos runs.
        prefs(context).edit().putString(KEY_AMIGOS, new Gson().toJson(listaAmigos)).apply();
    }

    public static void clearListaAmigos(Context context) {
        prefs(context).edit().remove(KEY_AMIGOS).apply();
        LISTA_AMIGOS = null;
    }

    /** Separa los miles con '.': "50000" da "50.000". */
    public static String indexarValor(String valor) {
        StringBuilder conPuntos = new StringBuilder(valor);
        // Dots go in from the right, every three characters, so earlier insert positions stay
        // valid. The loop stops when the character before the spot is not a digit. For "1234567",
        // i=4 gives "1234.567", i=1 gives "1.234.567", and i=-2 ends the loop. "-500" stays as is
        // because '-' sits before i=1. Strings of three characters or fewer come back unchanged.
        for (int i = valor.length() - 3; i > 0 && Character.isDigit(valor.charAt(i - 1)); i -= 3) {
            conPuntos.insert(i, '.');
        }
        return conPuntos.toString();
    }
}
