/*
 * Runs an email sign-up screen where the user types an email and a password twice each. Only when
 * both pairs match does the button build a OneObjectRegistro and start a DataSetRegistroCorreo
 * task, with this activity registered as its callback. A non-null profile from that callback marks
 * the session as logged in through static DataService fields, saves the profile, sends an
 * analytics event and replaces this screen with Tutorial. The terms link opens an overlay WebView
 * with a bundled HTML page, and the overlay's close area hides it again.
 */
package co.milenor.planapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Servicios.Registro.DataSetRegistroCorreo;
import co.milenor.planapp.Servicios.Registro.OneObjectRegistro;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Implements the task's callback interface so DataSetRegistroCorreo can hand its result back to
 * onRegistroCorreoCallBak.
 */
public class RegistroCorreoActivity  extends ActionBarActivity implements DataSetRegistroCorreo.RegistroCorreoCallBak {

    /**
     * txt_correo is bound to R.id.txt_correo_reg and txt_correo_reg to R.id.txt_re_correo, so the
     * second field holds the repeated email.
     */
    private TextView txt_correo, txt_correo_reg;
    private TextView txt_password, txt_password_reg;
    private Button btn_crear_cuenta;

    private TextView txt_terminos_registro;
    private RelativeLayout container_terminos;
    private LinearLayout container_cierre_terminos;

    private WebView web_view_terminos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_correo);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle("Registro");

        txt_correo =(TextView)findViewById(R.id.txt_correo_reg);
        txt_correo_reg =(TextView)findViewById(R.id.txt_re_correo);
        txt_password =(TextView)findViewById(R.id.txt_password);
        txt_password_reg =(TextView)findViewById(R.id.txt_password_reg);

        txt_terminos_registro = (TextView) findViewById(R.id.txt_terminos_registro);
        container_terminos = (RelativeLayout) findViewById(R.id.container_terminos);
        container_cierre_terminos = (LinearLayout) findViewById(R.id.container_cierre_terminos);
        web_view_terminos = (WebView)findViewById(R.id.web_view_terminos_registro);


        btn_crear_cuenta =(Button)findViewById(R.id.btn_crear_cuenta);

        // Passing true selects the terms page in showWebView.
        txt_terminos_registro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebView(true);
            }
        });

        // Closing only hides the container; the WebView keeps its page, and the next showWebView
        // call reloads it.
        container_cierre_terminos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container_terminos.setVisibility(View.GONE);
            }
        });

        btn_crear_cuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields are read at click time, so edits made right before the tap are
                // included.
                String correo = txt_correo.getText().toString();
                String correo_re = txt_correo_reg.getText().toString();

                String password = txt_password.getText().toString();
                String password_re = txt_password_reg.getText().toString();

                if (correo.equals(correo_re)){

                    if (password.equals(password_re)){
                        OneObjectRegistro objectRegistro = new OneObjectRegistro();
                        objectRegistro.email = correo;
                        objectRegistro.password1 = password;
                        // password2 gets the repeated value, which equals password1 once this
                        // branch is reached.
                        objectRegistro.password2 = password_re;

                        // Each valid tap creates and runs a new task. The callback is set before
                        // execute so the result can reach this activity.
                        DataSetRegistroCorreo setRegistroCorreo = new DataSetRegistroCorreo(RegistroCorreoActivity.this,objectRegistro);
                        setRegistroCorreo.setRegistroCorreoCallBak(RegistroCorreoActivity.this);
                        setRegistroCorreo.execute();
                    }else{
                        Toast.makeText(RegistroCorreoActivity.this.getApplicationContext(),"Las contraseñas no coinciden", Toast.LENGTH_SHORT ).show();
                    }


                }else{
                    Toast.makeText(RegistroCorreoActivity.this.getApplicationContext(),"Los correos no coinciden", Toast.LENGTH_SHORT ).show();
                }


            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen name is "Registro" joined directly to the string resource, with no separator.
        setFragmentAnalitycs("Registro" + getString(R.string.view_registro));

    }

    /**
     * true loads the terms page and false the policies page; this file only ever passes true.
     */
    public void showWebView(boolean terminos){
        container_terminos.setVisibility(View.VISIBLE);

        String url = "";
        if (terminos){
            url = "file:///android_asset/app_web/terminos.html";
        }else{
            url = "file:///android_asset/app_web/politicas.html";
        }

        // The settings and clients are applied again on every call, so each opening reuses the
        // same WebView with the same configuration.
        web_view_terminos.getSettings().setJavaScriptEnabled(true);
        web_view_terminos.requestFocusFromTouch();
        // Setting a WebViewClient keeps page loads inside this WebView instead of handing them to
        // an external browser.
        web_view_terminos.setWebViewClient(new WebViewClient());
        web_view_terminos.setWebChromeClient(new WebChromeClient());
        web_view_terminos.loadUrl(url);


    }

    @Override
    public void onRegistroCorreoCallBak(OneDatosPerfil oneDatosPerfil) {
        // A null profile does nothing here, so the form stays open for another attempt.
        if (oneDatosPerfil != null){
            setEventAnalitycs(DataService.ev_usuarios,DataService.ac_registro);

            // Session state is set before it is persisted and before Tutorial starts, so the next
            // screen sees the logged-in values. PHOTO is cleared because this path provides no
            // picture URL.
            DataService.IS_LOGIN =true;
            DataService.DATOS_PERFIL = oneDatosPerfil;
            DataService.PHOTO = "";

            DataService.setDatosPerfil(this.getApplicationContext(),DataService.DATOS_PERFIL);
            Intent tutorial = new Intent(RegistroCorreoActivity.this, Tutorial.class);
            tutorial.putExtra("REGISTRO_CORREO","SI");
            // finish() removes this screen, so Back from Tutorial does not return to the filled-in
            // form.
            tutorial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(tutorial);
            finish();
        }
    }

    /**
     * Sends one screen-view hit under the given name through the application's tracker.
     */
    public void setFragmentAnalitycs(String path){

        Tracker t = ((InitAplication)getApplication()).getTracker(InitAplication.TrackerPlanApp.APP_TRACKER);

        // Set screen name.
        t.setScreenName(path);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        // Set the screen name to null so subsequent screen views aren't tagged with the previous screen name.
        t.setScreenName(null);
    }

    /**
     * Sends one event hit with the given category and action.
     */
    public void setEventAnalitycs(String category, String action){
        Tracker t = ((InitAplication)getApplication()).getTracker(InitAplication.TrackerPlanApp.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());

    }
}
