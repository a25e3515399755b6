package co.milenor.planapp;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import co.milenor.planapp.Helpers.DataService;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventosTest extends EventoBase {

    /**
     * Every event in the order the unfiltered list shows them; each filtered expectation below
     * keeps this same order.
     */
    private static final List<String> TODOS = Arrays.asList("La Vorágine en Escena", "Noche de Jazz",
            "Feria del Libro y el Sabor", "Clásico de Fútbol", "Fiesta Electrónica", "Orquesta Sinfónica",
            "Monólogos de Humor", "Media Maratón");

    private void menu(int item) {
        shadowOf(main).clickMenuItem(item);
        esperar();
    }

    /**
     * Opens the filter screen from the menu, then taps the row whose text is fila; the event list
     * then shows the filtered events.
     */
    private void filtro(String fila) {
        menu(R.id.action_open_filtro);
        tocarFila(R.id.lista_categorias, R.id.txt_nombre_filtro, fila);
    }

    private boolean menuConQuitarFiltro() {
        // A fresh menu is built on each call, so the check reflects the activity's state now and
        // not the menu created at start.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // True only when both the open-filter and the clear-filter items are present.
        return menu.findItem(R.id.action_open_filtro) != null && menu.findItem(R.id.action_clear_filtro) != null;
    }

    /** Pull to refresh: the SwipeRefreshLayout calls its listener (its drag animation doesn't end here). */
    private void refrescar() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) vista(R.id.container_eventos);
        // The listener sits in a private field with no getter, so reflection is the only way to
        // reach it.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        // Refreshing is set first so the assertions can see the screen turn it off once the answer
        // is handled.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(swipe)).onRefresh();
        esperar();
    }

    @Test
    public void listaRefrescarYSinEventos() throws Exception {
        String uid = iniciarSesion("ana@correo.co").uid;
        abrir();
        assertEquals(TODOS, eventosEnLista());

        menu(R.id.action_open_filtro);
        // Tapping favorites with nothing liked leaves the list empty and shows the no-events text.
        tocar(R.id.container_favoritos);
        assertEquals(0, DataService.CURRENT_FRAGMENT);
        assertEquals(View.VISIBLE, vista(R.id.txt_no_eventos).getVisibility());
        assertEquals(0, eventosEnLista().size());

        // Likes event 5 on the backend, outside the screen; only a refresh brings it into the
        // favorites list.
        tarea(DataService.TASK_FAVORITO, "uid", uid, "tipo", "like", "tid", "5", "eliminar", "0");
        refrescar();
        assertEquals(Arrays.asList("Fiesta Electrónica"), eventosEnLista());
        assertEquals(View.GONE, vista(R.id.txt_no_eventos).getVisibility());
        assertFalse(((SwipeRefreshLayout) vista(R.id.container_eventos)).isRefreshing());

        // A reply that isn't JSON must still stop the spinner and clear the list instead of
        // keeping the old rows.
        respuestaSinJson();
        refrescar();
        assertFalse(((SwipeRefreshLayout) vista(R.id.container_eventos)).isRefreshing());
        assertEquals(View.VISIBLE, vista(R.id.txt_no_eventos).getVisibility());
        assertEquals(0, eventosEnLista().size());

        // Points the service at the test server again, so the refreshes that follow get real
        // answers.
        DataService.URL_SERVICIO = servidor.url();
        refrescar();
        // Removing the like (eliminar "1") and refreshing empties the favorites list again.
        tarea(DataService.TASK_FAVORITO, "uid", uid, "tipo", "like", "tid", "5", "eliminar", "1");
        refrescar();
        assertEquals(View.VISIBLE, vista(R.id.txt_no_eventos).getVisibility());
        assertEquals(0, eventosEnLista().size());
    }

    @Test
    public void filtrosFechaCercaCategoriaYMenu() {
        abrir();
        assertFalse(menuConQuitarFiltro());
        menu(R.id.action_open_filtro);
        assertEquals(1, DataService.CURRENT_FRAGMENT);
        // Headings such as "Ver eventos de" have no txt_nombre_filtro view, so filas reads the row
        // itself.
        assertEquals(Arrays.asList("Ver eventos de", "Hoy", "Mañana", "Esta Semana", "Descubrir eventos", "Cerca de mí",
                "Categorías", "Conciertos", "Teatro", "Deportes", "Gastronomía", "Fiestas"),
                filas(R.id.lista_categorias, R.id.txt_nombre_filtro));
        // The same menu item closes the filter screen again.
        menu(R.id.action_open_filtro);
        assertEquals(0, DataService.CURRENT_FRAGMENT);

        filtro("Mañana");
        assertEquals(Arrays.asList("Feria del Libro y el Sabor", "Clásico de Fútbol"), eventosEnLista());
        assertTrue(menuConQuitarFiltro());
        assertEquals(View.GONE, vista(R.id.container_select_distancia).getVisibility());

        // "Cerca de mí" keeps every event but shows the distance selector, which the date and
        // category filters hide.
        filtro("Cerca de mí");
        assertEquals(TODOS, eventosEnLista());
        assertEquals(View.VISIBLE, vista(R.id.container_select_distancia).getVisibility());
        assertEquals(View.VISIBLE, vista(R.id.spiner_fecha_distancia).getVisibility());

        filtro("Teatro");
        assertEquals(Arrays.asList("La Vorágine en Escena", "Monólogos de Humor"), eventosEnLista());
        assertEquals(View.GONE, vista(R.id.container_select_distancia).getVisibility());

        menu(R.id.action_clear_filtro);
        assertEquals(TODOS, eventosEnLista());
        assertFalse(menuConQuitarFiltro());
    }

    @Test
    public void filtrosDelServidor() throws Exception {
        String uid = registrar("ana@correo.co").uid;
        tarea(DataService.TASK_FAVORITO, "uid", uid, "tipo", "like", "tid", "8", "eliminar", "0");
        assertEquals(Arrays.asList("2", "1"), ids(uid, "fecha", "1"));
        assertEquals(Arrays.asList("4", "3"), ids(uid, "fecha", "2"));
        // Date filters 1 and 2 each return two events; filter 3 returns both pairs in the same
        // order, followed by 5 and 6.
        assertEquals(Arrays.asList("2", "1", "4", "3", "5", "6"), ids(uid, "fecha", "3"));
        assertEquals(Arrays.asList("1", "6"), ids(uid, "categoria", "4"));
        // like_evento takes an empty id_tipo and returns only the events this user liked, here
        // event 8.
        assertEquals(Arrays.asList("8"), ids(uid, "like_evento", ""));
        assertEquals(Arrays.asList("3"), ids(uid, "e", "3"));
        // A single event fetched with tipo "e" carries favorito 1 once the user has liked it.
        assertEquals(1, tarea(DataService.TASK_EVENTO, "uid", uid, "tipo", "e", "id_tipo", "8")
                .getAsJsonArray("eventos").get(0).getAsJsonObject().get("favorito").getAsInt());
    }
}
