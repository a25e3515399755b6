/*
 * Checks which screen SplashScreen opens after its delay: LoginHome with no signed-in profile,
 * MainActivity with one, and none when the splash is destroyed first. It also delivers a Facebook
 * login result while the splash shows, then checks the profile id and friend list that result
 * leaves behind.
 */
package co.milenor.planapp;

import android.app.Activity;
import android.content.Intent;

import co.milenor.planapp.Helpers.DataService;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class InicioTest extends PruebaBase {

    /** Starts SplashScreen, runs what happens while it shows, waits for its timer and names the screen it opens. */
    private String pantallaTrasSplash(Runnable mientras) throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        mientras.run();
        // The sleep must outlast the splash's delay; with a shorter wait no activity has started,
        // and getComponent below throws on null.
        Thread.sleep(3300);
        esperar();
        Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        splash.destroy();
        return siguiente.getComponent().getClassName();
    }

    @Test
    public void sinPerfilAbreLoginYConPerfilAbreMain() throws Exception {
        assertEquals(LoginHome.class.getName(), pantallaTrasSplash(() -> { }));
        iniciarSesion("ana@correo.co");
        assertEquals(MainActivity.class.getName(), pantallaTrasSplash(() -> { }));
    }

    @Test
    public void splashDejadoAntesDeSuTiempoNoAbreOtraPantalla() throws Exception {
        // Paused, stopped and destroyed at once, before its delay ends.
        Robolectric.buildActivity(SplashScreen.class).setup().pause().stop().destroy();
        Thread.sleep(3300);
        esperar();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void splashGuardaAmigosEIdDeFacebookCuandoCambiaElToken() throws Exception {
        iniciarSesion("ana@correo.co");
        assertEquals(MainActivity.class.getName(), pantallaTrasSplash(() -> {
            // The callback manager gets a Facebook login result for id fb-77 while the splash is
            // still on screen.
            CallbackManager.Factory.create().onActivityResult(FacebookActivity.REQUEST_CODE, Activity.RESULT_OK, CuentaTest.facebook("fb-77"));
            esperar();
        }));
        assertEquals("fb-77", DataService.DATOS_PERFIL.id_facebook);
        assertEquals("ana@correo.co", DataService.DATOS_PERFIL.email);
        // Cleared so that getListaAmigos has to rebuild the list, which shows the friends were
        // kept somewhere other than this field.
        DataService.LISTA_AMIGOS = null;
        DataService.getListaAmigos(RuntimeEnvironment.getApplication());
        assertEquals(2, DataService.LISTA_AMIGOS.size());
        assertEquals("fb-2", DataService.LISTA_AMIGOS.get(1).id);
    }
}
