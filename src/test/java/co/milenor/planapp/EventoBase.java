/*
 * Test helpers that drive a MainActivity built by Robolectric and read its event list. abrir must
 * run first, because every view helper reads the main field it sets. filas asks the adapter for
 * each row to read its text, and tocarFila reuses that text list to find the position to click.
 * redimir and ids call the backend directly through tarea and skip the screens.
 */
package co.milenor.planapp;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the event list, detail and navigation tests. */
abstract class EventoBase extends PruebaBase {

    /**
     * Set by abrir; vista and the helpers built on it throw a NullPointerException while it is
     * still null.
     */
    protected MainActivity main;

    protected void abrir() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar();
    }

    protected View vista(int id) {
        return main.findViewById(id);
    }

    protected String texto(int id) {
        return texto(main.getWindow().getDecorView(), id);
    }

    protected void tocar(int id) {
        tocar(main, id);
    }

    protected void atras() {
        atras(main);
    }

    /** The text of view campo (or of the row itself, a heading) in each row the list shows. */
    protected List<String> filas(int lista, int campo) {
        ListView lv = (ListView) vista(lista);
        List<String> textos = new ArrayList<>();
        // The adapter null check runs on every pass, so a list with no adapter yet gives an empty
        // list instead of failing.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // Each row is requested with no view to reuse, so rows beyond the visible ones are
            // read too.
            View fila = lv.getAdapter().getView(i, null, lv);
            // Heading rows lack campo, so in that case the row itself must be a TextView; any
            // other row shape throws ClassCastException.
            textos.add(((TextView) (fila.findViewById(campo) != null ? fila.findViewById(campo) : fila)).getText().toString());
        }
        return textos;
    }

    protected List<String> eventosEnLista() {
        return filas(R.id.lista_eventos, R.id.txt_nombre_evento);
    }

    protected void tocarFila(int lista, int campo, String texto) {
        ListView lv = (ListView) vista(lista);
        // The text must match a shown row exactly; a missing text gives -1 and the getView call
        // below fails.
        int i = filas(lista, campo).indexOf(texto);
        // The position also serves as the row id.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        esperar();
    }

    /** Taps the event's row in the list: the detail (2) opens. */
    protected void abrirEvento(String nombre) {
        tocarFila(R.id.lista_eventos, R.id.txt_nombre_evento, nombre);
    }

    /** User uid redeems dueno's referral code, as MiCredito shows it. */
    protected void redimir(String uid, OneDatosPerfil dueno) throws Exception {
        tarea(DataService.TASK_R_CODIGO, "uid", uid, "codigo", dueno.name.split("@")[0].toUpperCase() + "MILENOR" + dueno.uid);
    }

    /** Ids of the events the backend lists for this uid and filter. */
    protected List<String> ids(String uid, String tipo, String idTipo) throws Exception {
        List<String> ids = new ArrayList<>();
        // Ids stay in the backend's order, so callers can compare them with an ordered list.
        for (JsonElement e : tarea(DataService.TASK_EVENTO, "uid", uid, "tipo", tipo, "id_tipo", idTipo).getAsJsonArray("eventos")) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }
}
