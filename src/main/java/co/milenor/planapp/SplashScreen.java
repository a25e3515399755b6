/*
 * Shows a portrait, title-less splash screen and, after a fixed delay, opens MainActivity when
 * DataService.IS_LOGIN is true and LoginHome otherwise. Meanwhile, a Facebook access-token tracker
 * reacts to token changes by running two Graph requests in one batch. The me-request stores the
 * user's id in uid_facebook and sets DataService.PHOTO, and the friends request fills listaAmigos.
 * Once both finish, the batch callback copies them into DataService.DATOS_PERFIL and
 * DataService.LISTA_AMIGOS and saves the list. The timer does not wait for the batch, so
 * navigation can happen before any Facebook data arrives.
 */
package co.milenor.planapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Servicios.LoginFacebook.OneObjectAmigos;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    /**
     * Delay in milliseconds: 3000 ms is three seconds before the timer task runs.
     */
    private static final long SPLASH_SCREEN_DELAY = 3000;

    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private String uid_facebook;
    /**
     * Shared between the friends callback, which appends to it, and the batch callback, which
     * publishes it.
     */
    private List<OneObjectAmigos> listaAmigos;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Orientation and the no-title feature are requested before setContentView, since window
        // features must be set before content is added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        DataService.getDatosPerfil(this.getApplicationContext());
        listaAmigos = new ArrayList<>();

        // The SDK is initialized before the CallbackManager and token tracker that depend on it
        // are created.
        FacebookSdk.sdkInitialize(SplashScreen.this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, final AccessToken currentAccessToken) {
                GraphRequestBatch batch = new GraphRequestBatch(
                        GraphRequest.newMeRequest(
                                currentAccessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject jsonObject,
                                            GraphResponse response) {
                                        try {
                                            Gson gson = new Gson();
                                            // The full response is logged as JSON under an empty
                                            // tag.
                                            Log.i("","facebook: " + gson.toJson(jsonObject));

                                            // Any exception in this block, such as a missing "id",
                                            // is caught and printed, leaving uid_facebook and
                                            // PHOTO unchanged.
                                            uid_facebook = jsonObject.getString("id").toString();

                                            DataService.getDatosPerfil(SplashScreen.this);
                                            DataService.PHOTO = "http://graph.facebook.com/" + jsonObject.getString("id") + "/picture?type=large";
                                            Log.i("", "PHOTO: " + DataService.PHOTO);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                        )
                        , GraphRequest.newMyFriendsRequest(currentAccessToken,
                        new GraphRequest.GraphJSONArrayCallback() {
                            @Override
                            public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                                try {
                                    // Each array entry becomes a OneObjectAmigos with id and name.
                                    // An exception stops the loop but keeps the friends already
                                    // added.
                                    for(int i=0; i < jsonArray.length(); i++){
                                        JSONObject amigo = jsonArray.getJSONObject(i);
                                        OneObjectAmigos amigo_obj = new OneObjectAmigos();
                                        amigo_obj.id = amigo.getString("id").toString();
                                        amigo_obj.nombre= amigo.getString("name").toString();
                                        // The list is never cleared, so a second token change
                                        // appends the same friends again.
                                        listaAmigos.add(amigo_obj);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                )
                );
                // This callback runs after both requests have completed, whichever finishes last.
                batch.addCallback(new GraphRequestBatch.Callback() {
                    @Override
                    public void onBatchCompleted(GraphRequestBatch graphRequests) {

                        // An empty profile is created when none exists, so the Facebook id always
                        // has an object to go into.
                        if (DataService.DATOS_PERFIL == null) {
                            DataService.DATOS_PERFIL = new OneDatosPerfil();
                        }

                        // uid_facebook is still null here if the me-request failed before
                        // assigning it.
                        DataService.DATOS_PERFIL.id_facebook = uid_facebook;
                        Log.i("", "facebook termino datos");
                        // DataService.LISTA_AMIGOS refers to the same list object as listaAmigos,
                        // not a copy.
                        DataService.LISTA_AMIGOS = listaAmigos;
                        DataService.setListaAmigos(SplashScreen.this.getApplicationContext(), listaAmigos);
                    }
                });
                // Runs asynchronously, so it does not hold up the timer below.
                batch.executeAsync();
            }
        };
        accessTokenTracker.startTracking();

        // The task runs on the Timer's own background thread, not the main thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // IS_LOGIN is read when the task fires, three seconds after scheduling, not when
                // onCreate runs.
                if(DataService.IS_LOGIN) {
                    Intent mainScreen = new Intent().setClass(SplashScreen.this, MainActivity.class);
                    // The flag and finish() take the splash out of the back stack, so Back from
                    // the next screen does not return to it.
                    mainScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainScreen);
                    finish();
                }else{
                    Intent mainScreen = new Intent().setClass(SplashScreen.this, LoginHome.class);
                    mainScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainScreen);
                    finish();
                }
            }
        };

        timer = new Timer();
        timer.schedule(task, SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the splash, for example with the Home button, finishes it, which then leads to
        // the cleanup in onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tracking stops here so token changes are no longer delivered to this destroyed activity,
        // and a timer that has not fired yet opens no screen after the user has left.
        accessTokenTracker.stopTracking();
        timer.cancel();
    }

}
