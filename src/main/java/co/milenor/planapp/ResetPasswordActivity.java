/*
 * Reuses the email registration layout as a password-reminder screen. It hides the repeat-email
 * field, both password fields and a second button, and relabels the create-account button
 * "Recordar". Each tap logs an analytics event, then starts a DataSetResetPassword task with the
 * typed email. No input check is done here, so whatever the email field holds, empty included, is
 * passed on.
 */
package co.milenor.planapp;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Servicios.LoginCorreo.DataSetResetPassword;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ResetPasswordActivity extends ActionBarActivity {

    /**
     * Only txt_correo stays visible; the other three are looked up just so they can be hidden.
     */
    private TextView txt_correo, txt_correo_reg;
    private TextView txt_password, txt_password_reg;
    private Button btn_recordar, btn_recordar_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_correo);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle("Recordar Contraseña");

        txt_correo =(TextView)findViewById(R.id.txt_correo_reg);
        txt_correo_reg =(TextView)findViewById(R.id.txt_re_correo);
        txt_password =(TextView)findViewById(R.id.txt_password);
        txt_password_reg =(TextView)findViewById(R.id.txt_password_reg);

        // btn_recordar is the layout's create-account button, given a new label and a new action.
        btn_recordar =(Button)findViewById(R.id.btn_crear_cuenta);
        btn_recordar_pass =(Button)findViewById(R.id.btn_recordar_pass);

        btn_recordar.setText("Recordar");

        // Hiding with GONE also removes the fields' space, so the email field and button close up
        // together.
        txt_correo_reg.setVisibility(View.GONE);
        txt_password.setVisibility(View.GONE);
        txt_password_reg.setVisibility(View.GONE);
        btn_recordar_pass.setVisibility(View.GONE);

        btn_recordar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is sent before the task starts, so every tap is counted whether or not
                // the request succeeds.
                setEventAnalitycs(DataService.ev_usuarios,DataService.ac_resetpassword);
                String correo = txt_correo.getText().toString();

                // A new task is created on each tap and nothing disables the button, so repeated
                // taps start repeated requests.
                DataSetResetPassword resetPassword = new DataSetResetPassword(ResetPasswordActivity.this,correo);
                resetPassword.execute();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unlike the registration screen, the screen name here is the string resource alone.
        setFragmentAnalitycs(getString(R.string.view_reset_password));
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
