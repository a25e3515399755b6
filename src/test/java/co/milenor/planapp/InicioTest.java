package co.milenor.planapp;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InicioTest extends PruebaBase {

    private String pantallaTrasSplash() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Thread.sleep(3300);
        esperar();
        Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        splash.destroy();
        return siguiente.getComponent().getClassName();
    }

    @Test
    public void sinPerfilAbreLoginYConPerfilAbreMain() throws Exception {
        assertEquals(LoginHome.class.getName(), pantallaTrasSplash());
        iniciarSesion("ana@correo.co");
        assertEquals(MainActivity.class.getName(), pantallaTrasSplash());
    }
}
