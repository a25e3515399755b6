/*
 * Starts the app from SplashScreen under Robolectric and prints the activity and title it ends on.
 * The planapp.url system property, when set, replaces DataService.URL_SERVICIO before anything is
 * built. The splash is built, the test sleeps, and the main looper is drained. The intent the
 * splash started is then replayed into its target activity.
 */
package co.milenor.planapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import co.milenor.planapp.Helpers.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher against the backend at -Dplanapp.url and prints the screen it
 * lands on (see README). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        DataService.URL_SERVICIO = System.getProperty("planapp.url", DataService.URL_SERVICIO);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns null when the splash started nothing, and then the next
        // line fails with a NullPointerException instead of printing.
        Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity pantalla = Robolectric.buildActivity(
                Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class), siguiente).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName() + " \"" + pantalla.getTitle() + "\"");
    }
}
