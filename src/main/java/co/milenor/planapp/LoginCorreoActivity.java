/*
 * Reuses the registration layout as an email login form: it hides the confirmation fields and
 * terms text, relabels the create-account button "Ingresar" and shows a reset-password button. A
 * login tap sends the typed email and password to DataSetLoginCorreo. A non-null profile in the
 * callback logs an analytics event, sets DataService.IS_LOGIN, stores the profile and opens
 * MainActivity; a null profile leaves the screen unchanged. The analytics helpers cast
 * getApplication() to InitAplication, so the app must run with that Application class.
 */
package co.milenor.planapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Servicios.LoginCorreo.DataSetLoginCorreo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class LoginCorreoActivity extends ActionBarActivity implements DataSetLoginCorreo.LoginCorreoCallBak {

    private TextView txt_correo;
    private TextView txt_correo_reg;
    private TextView txt_password;
    private TextView txt_password_reg;
    private TextView txt_terminos_registro;

    private Button btn_login;
    private Button btn_recordar_pass;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_correo);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle("Login");

        // Field names and ids are crossed: txt_correo reads the visible txt_correo_reg view, while
        // txt_correo_reg holds txt_re_correo, which is hidden below.
        txt_correo = (TextView)findViewById(R.id.txt_correo_reg);
        txt_correo_reg = (TextView)findViewById(R.id.txt_re_correo);

        txt_password = (TextView)findViewById(R.id.txt_password);
        txt_password_reg = (TextView)findViewById(R.id.txt_password_reg);

        txt_terminos_registro = (TextView)findViewById(R.id.txt_terminos_registro);

        // The registration button is reused as the login button.
        btn_login = (Button)findViewById(R.id.btn_crear_cuenta);
        btn_recordar_pass = (Button)findViewById(R.id.btn_recordar_pass);


        btn_login.setText("Ingresar");

        txt_terminos_registro.setVisibility(View.GONE);
        txt_correo_reg.setVisibility(View.GONE);
        txt_password_reg.setVisibility(View.GONE);

        btn_recordar_pass.setVisibility(View.VISIBLE);

        btn_recordar_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recordar = new Intent(LoginCorreoActivity.this, ResetPasswordActivity.class);
                startActivity(recordar);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String correo = txt_correo.getText().toString();
                String password = txt_password.getText().toString();

                DataSetLoginCorreo setLoginCorreo = new DataSetLoginCorreo(LoginCorreoActivity.this,correo,password);
                setLoginCorreo.setLoginCorreoCallBak(LoginCorreoActivity.this);
                // The text is sent as typed, with no local check, so empty fields still reach
                // DataSetLoginCorreo.
                setLoginCorreo.execute();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A screen view is sent on each start, named "Login" joined to the view_registro string.
        setFragmentAnalitycs("Login"+getString(R.string.view_registro));
    }

    @Override
    public void onLoginCorreoCallBak(OneDatosPerfil datosPerfil) {
        if(datosPerfil!=null) {
            setEventAnalitycs(DataService.ev_usuarios,DataService.ac_login,DataService.lb_email);
            DataService.IS_LOGIN = true;

            // DATOS_PERFIL is the returned object itself, which is then stored through
            // setDatosPerfil.
            DataService.DATOS_PERFIL = datosPerfil;
            DataService.setDatosPerfil(getApplicationContext(),DataService.DATOS_PERFIL);

            Intent home = new Intent(this,MainActivity.class);
            startActivity(home);
        }
    }

    public void setFragmentAnalitycs(String path) {
        Tracker t = ((InitAplication) getApplication()).getTracker(
                InitAplication.TrackerPlanApp.APP_TRACKER);

        // The screen name is set only for this hit and then cleared, because the tracker is shared
        // and later hits would otherwise carry it.
        t.setScreenName(path);
        t.send(new HitBuilders.AppViewBuilder().build());
        t.setScreenName(null);

    }

    public void setEventAnalitycs(String category, String action, String label) {
        Tracker t = ((InitAplication) getApplication()).getTracker(
                InitAplication.TrackerPlanApp.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
