/*
 * Runs the login screen, which offers Facebook sign-in, email login, email registration and a
 * close button that goes back to the main screen. A Facebook login result reaches
 * onActivityResult, which passes it to the callback manager. The success callback then runs two
 * Graph requests as one batch: one fills a registration object with profile fields and the other
 * appends friends to a list. When the batch ends, the friends and the Facebook id go into
 * DataService, and a DataSetLoginFacebook task starts with this activity as its callback. That
 * callback stores the returned profile, persists it with the friends, and opens MainActivity.
 */
package co.milenor.planapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Servicios.LoginFacebook.DataSetLoginFacebook;
import co.milenor.planapp.Servicios.LoginFacebook.OneObjectAmigos;
import co.milenor.planapp.Servicios.LoginFacebook.OneObjectRegistroFacebook;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHome extends FragmentActivity implements DataSetLoginFacebook.RegistroFacebookCallBack {

    private TextView txt_footer_registro, txt_login_correo;
    private ImageButton img_login_facebook, img_login_twitter, img_login_correo, cierre_login;
    /**
     * Friends collected from the Graph friends request; it is written to DataService once the
     * batch completes and again after registration succeeds.
     */
    private List<OneObjectAmigos> listaAmigos;
    /**
     * Receives the Facebook login result; it only works because onActivityResult forwards every
     * result to it.
     */
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Orientation and the no-title feature are set before setContentView, since Android
        // rejects requestWindowFeature once content has been added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The SDK is initialised before the callback manager is created and before LoginManager is
        // used further down.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_login_home);

        txt_footer_registro = (TextView) findViewById(R.id.txt_footer_registro);
        cierre_login = (ImageButton) findViewById(R.id.cierre_login);
        img_login_correo = (ImageButton) findViewById(R.id.img_login_correo);
        img_login_facebook = (ImageButton) findViewById(R.id.img_login_facebook);
        img_login_twitter = (ImageButton) findViewById(R.id.img_login_twitter);
        txt_login_correo = (TextView) findViewById(R.id.txt_login_correo);

        listaAmigos = new ArrayList<OneObjectAmigos>();

        img_login_facebook.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                List<String> permisos = new ArrayList<String>();
                permisos.add("public_profile");
                permisos.add("user_friends");
                permisos.add("email");
                permisos.add("user_birthday");

                // Logging out first drops any cached session, so each tap starts a new login with
                // the permission list above.
                LoginManager.getInstance().logOut();
                // The outcome of this call comes back through onActivityResult and then the
                // callback registered at the end of onCreate.
                LoginManager.getInstance().logInWithReadPermissions(LoginHome.this, permisos);
            }
        });

        img_login_twitter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // This tap only records an analytics event and does not start any login flow.
                setEventAnalitycs(DataService.ev_usuarios, DataService.ac_login, DataService.lb_facebook);
            }
        });

        txt_login_correo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent correoLogin = new Intent(LoginHome.this, LoginCorreoActivity.class);
                startActivity(correoLogin);
            }
        });

        cierre_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close event is logged before the main screen is opened, and this activity is
                // not finished here.
                setEventAnalitycs(DataService.ev_visitas, DataService.ac_cerrar, DataService.lb_login);
                Intent main = new Intent(LoginHome.this, MainActivity.class);
                startActivity(main);
            }
        });

        img_login_correo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent correo = new Intent(LoginHome.this, RegistroCorreoActivity.class);
                startActivity(correo);
            }
        });

        // A single registration object is shared by the profile callback, which fills it, and the
        // batch callback, which reads it; it is final so the anonymous classes can use it.
        final OneObjectRegistroFacebook objectRegistro = new OneObjectRegistroFacebook();

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Profile request whose JSON fields are copied into objectRegistro.
                        GraphRequest requestProfile = GraphRequest.newMeRequest(loginResult
                                .getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject jsonObject, GraphResponse response) {

                                    // If any key is missing, getString throws and the catch stops
                                    // the copying, so the fields after that key keep their
                                    // previous values.
                                    try {
                                        Gson gson = new Gson();
                                        Log.i("", "facebook: " + gson.toJson(jsonObject));
                                        objectRegistro.id = jsonObject.getString("id").toString();
                                        objectRegistro.name = jsonObject.getString("first_name").toString();
                                        objectRegistro.last_name = jsonObject.getString("last_name").toString();
                                        objectRegistro.email = jsonObject.getString("email").toString();

                                        // Gender is reduced to one letter: "male" becomes M, and
                                        // any other present value, such as "female", becomes F.
                                        if(jsonObject.getString("gender").toString().equals("male")){
                                            objectRegistro.gender = "M";
                                        }else{
                                            objectRegistro.gender = "F";
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                        });

                        // Friends request whose array is turned into OneObjectAmigos entries
                        // holding only id and name.
                        GraphRequest requestFriends = GraphRequest.newMyFriendsRequest(loginResult
                                .getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {

                            @Override
                            public void onCompleted(JSONArray jsonArray, GraphResponse response) {

                                try {
                                    // Each entry is appended to the field list, which is not
                                    // cleared here, so a second login in the same activity adds to
                                    // the earlier entries.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject amigo = jsonArray.getJSONObject(i);
                                        OneObjectAmigos amigo_obj = new OneObjectAmigos();
                                        amigo_obj.id = amigo.getString("id").toString();
                                        amigo_obj.nombre = amigo.getString("name").toString();

                                        listaAmigos.add(amigo_obj);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Batching both requests means onBatchCompleted runs only after both
                        // callbacks have run, so objectRegistro and listaAmigos are filled before
                        // they are read.
                        GraphRequestBatch batch = new GraphRequestBatch(
                                requestProfile,
                                requestFriends
                        );

                        batch.addCallback(new GraphRequestBatch.Callback() {
                            @Override
                            public void onBatchCompleted(GraphRequestBatch graphRequests) {

                                // The friends list is kept in memory and also persisted through
                                // DataService.
                                DataService.LISTA_AMIGOS = listaAmigos;
                                DataService.setListaAmigos(getApplicationContext(), listaAmigos);

                                // The shared profile may not exist yet, so it is created before
                                // the Facebook id is stored in it.
                                if (DataService.DATOS_PERFIL == null) {
                                    DataService.DATOS_PERFIL = new OneDatosPerfil();
                                }

                                //almacenamos el id de facebook en DataService
                                DataService.DATOS_PERFIL.id_facebook = objectRegistro.id;
                                // The photo address is built from the Facebook id; for id 42 it
                                // ends in /42/picture?type=large.
                                DataService.PHOTO = "http://graph.facebook.com/"+ objectRegistro.id +"/picture?type=large";
                                setEventAnalitycs(DataService.ev_usuarios, DataService.ac_login, DataService.lb_facebook);

                                // Registration runs as a task that calls
                                // onRegistroFacebookCallBack on this activity when it gets a
                                // profile back.
                                DataSetLoginFacebook setLoginFacebook = new DataSetLoginFacebook(LoginHome.this, objectRegistro);
                                setLoginFacebook.setRegistroFacebookCallBack(LoginHome.this);
                                setLoginFacebook.execute();

                            }
                        });

                        // The batch runs off the main thread, and its callbacks are delivered
                        // later.
                        batch.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        Log.i("", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // getMessage may be null, in which case calling toString on it throws
                        // inside this callback.
                        Log.i("onError", e.getMessage().toString());
                    }
                }
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what lets the Facebook SDK deliver the login result to the registered
        // callback; without it, onSuccess would never run.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A screen view for the login screen is sent each time the activity becomes visible.
        setFragmentAnalitycs(getString(R.string.view_login));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Facebook app-event tracking is activated and deactivated in step with the resume and
        // pause cycle.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs after Facebook registration returns a profile, marks the user as logged in, and merges
     * the returned fields into the shared profile, keeping the id_facebook set earlier.
     */
    @Override
    public void onRegistroFacebookCallBack(OneDatosPerfil oneDatosPerfil) {

        try{

            Gson gson = new Gson();
            Log.i("", "oneDatosPerfil: " + gson.toJson(oneDatosPerfil));

            DataService.IS_LOGIN = true;

            if(DataService.DATOS_PERFIL == null){
                DataService.DATOS_PERFIL = new OneDatosPerfil();
            }

            //almacenamos el uid en DataService y sharepreference
            DataService.DATOS_PERFIL.uid = oneDatosPerfil.uid;
            DataService.DATOS_PERFIL.name = oneDatosPerfil.name;
            DataService.DATOS_PERFIL.lastname = oneDatosPerfil.lastname;
            DataService.DATOS_PERFIL.email = oneDatosPerfil.email;
            DataService.DATOS_PERFIL.birthday = oneDatosPerfil.birthday;
            DataService.DATOS_PERFIL.gender = oneDatosPerfil.gender;
            // The merged profile and the friends list are persisted together, so both are written
            // only after a successful registration.
            DataService.setDatosPerfil(getApplicationContext(), DataService.DATOS_PERFIL);
            DataService.setListaAmigos(getApplicationContext(), listaAmigos);

            Intent main = new Intent().setClass(this, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity, and finish removes
            // this screen so Back does not return to login.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
            finish();

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sends one screen-view hit under the given name on the shared application tracker, then
     * resets the name so later hits on that tracker do not carry it.
     */
    public void setFragmentAnalitycs(String path){
        // Get tracker.
        Tracker t = ((InitAplication) getApplication()).getTracker( InitAplication.TrackerPlanApp.APP_TRACKER);
        // Set screen name.
        t.setScreenName(path);
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        // Clear the screen name field when we're done.
        t.setScreenName(null);

    }

    /**
     * Sends one event hit with the given category, action and label on the shared application
     * tracker, without setting or clearing any screen name.
     */
    public void setEventAnalitycs(String category, String action, String label){
        // Get tracker.
        Tracker t = ((InitAplication) getApplication()).getTracker(
                InitAplication.TrackerPlanApp.APP_TRACKER);
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

}
