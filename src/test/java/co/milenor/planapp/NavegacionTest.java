/*
 * Checks the sections of the navigation drawer and the back key on every MainActivity screen.
 * seccion clicks a row through the drawer fragment's ListView. The back test shows each screen
 * number with showFragment, then reads DataService.CURRENT_FRAGMENT after atras. A second activity
 * started with REGISTRO_CORREO checks the back path of email sign-up.
 */
package co.milenor.planapp;

import android.content.Intent;
import android.widget.ListView;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Eventos.OneEventoResult;
import co.milenor.planapp.Objetos.Tickets.OneTickets;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavegacionTest extends EventoBase {

    private void seccion(int fila) {
        // The drawer fragment's root view is the ListView itself, and the position doubles as the
        // row id.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(drawer.getAdapter().getView(fila, null, drawer), fila, fila);
        esperar();
    }

    @Test
    public void seccionesDelDrawer() throws Exception {
        abrir();
        seccion(0);
        // For a guest, the profile row launches LoginHome and leaves the list screen (0) in place.
        assertEquals(LoginHome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, DataService.CURRENT_FRAGMENT);

        iniciarSesion("ana@correo.co");
        seccion(0);
        assertEquals(4, DataService.CURRENT_FRAGMENT);
        assertEquals(main.getString(R.string.title_section1), main.getTitle().toString());
        // Picking the section already shown shows its screen again.
        seccion(0);
        assertEquals(4, DataService.CURRENT_FRAGMENT);
        assertNotNull(vista(R.id.txt_name_ticket));
        // Row 2 opens screen 3, whose layout holds the sign-out text.
        seccion(2);
        assertEquals(3, DataService.CURRENT_FRAGMENT);
        seccion(2);
        assertNotNull(vista(R.id.txt_cerrar_sesion));
        seccion(1);
        assertEquals(0, DataService.CURRENT_FRAGMENT);
        seccion(1);
        assertEquals(0, DataService.CURRENT_FRAGMENT);
        assertEquals(8, eventosEnLista().size());
    }

    @Test
    public void teclaAtrasVaAlPadreDeCadaPantalla() throws Exception {
        String uid = iniciarSesion("ana@correo.co").uid;
        // A paid ticket for event 1 makes the ticket task return at least one ticket for the
        // screens that need one.
        servidor.marcarPagado(uid, "1", 1);
        OneEventoResult evento = new Gson().fromJson(tarea(DataService.TASK_EVENTO, "uid", uid, "tipo", "e", "id_tipo", "1")
                .getAsJsonArray("eventos").get(0), OneEventoResult.class);
        OneTickets tiquete = new Gson().fromJson(tarea(DataService.TASK_TIQUETE, "uid", uid)
                .getAsJsonArray("tiquetes").get(0), OneTickets.class);
        abrir();
        // Each pair holds a screen and the screen that back must return to: {5, 4} means back from
        // 5 lands on 4, the profile.
        int[][] padres = {{1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 4}, {6, 4}, {7, 3}, {8, 3}, {9, 3}, {10, 3}, {11, 3},
                {12, 3}, {13, 4}, {14, 3}, {15, 2}};
        for (int[] p : padres) {
            // Set again before every screen, so any screen that shows an event or a ticket has
            // one, whatever the previous screen left.
            DataService.CURRENT_EVENTO = evento;
            DataService.CURRENT_TICKET = tiquete;
            main.showFragment(p[0], false);
            esperar();
            assertEquals(p[0], DataService.CURRENT_FRAGMENT);
            atras();
            assertEquals("atrás desde " + p[0], p[1], DataService.CURRENT_FRAGMENT);
        }

        // During email sign-up: cities (14) back to preferences (7), then back to the Tutorial.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("REGISTRO_CORREO", "SI")).setup().get();
        esperar();
        assertEquals(7, DataService.CURRENT_FRAGMENT);
        main.showFragment(14, false);
        esperar();
        atras();
        assertEquals(7, DataService.CURRENT_FRAGMENT);
        atras();
        // On the preferences screen during sign-up, back starts Tutorial with REGISTRO_CORREO kept
        // and finishes the activity.
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(Tutorial.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("SI", tutorial.getStringExtra("REGISTRO_CORREO"));
        assertTrue(main.isFinishing());
    }
}
