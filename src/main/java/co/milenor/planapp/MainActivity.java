/*
 * Hosts the app's main screens as fragments in one container and switches among them by index,
 * with shared state kept in static fields of DataService. onCreate builds the fragment and title
 * tables, wires the navigation drawer, checks Play Services to reuse or obtain a GCM token, and
 * may fetch an event named by a push extra or a deep link. onStart then picks the first screen
 * from intent extras. showFragment replaces the container, records the index in
 * DataService.CURRENT_FRAGMENT, sets the title and sends a screen-view hit. The options menu and
 * the back key both read CURRENT_FRAGMENT to decide what to inflate or where to go next.
 */
package co.milenor.planapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Credito.OneResultCredito;
import co.milenor.planapp.Objetos.Eventos.OneEventoResult;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Servicios.Credito.DataGetCredito;
import co.milenor.planapp.Servicios.Eventos.DataGetEvento;
import co.milenor.planapp.Servicios.Token.DataSetToken;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

/**
 * Besides the drawer callback, receives two network results: credit data is stored in
 * DataService.DATOS_CREDITO, and a fetched event opens the detail screen.
 */
public class MainActivity extends ActionBarActivity
implements NavigationDrawerFragment.NavigationDrawerCallbacks, DataGetCredito.CreditoCallBack, DataGetEvento.EventoPushCallBack {

    /**
     * Drawer fragment declared in the layout; onCreate looks it up, and onCreateOptionsMenu asks
     * it whether the drawer is open.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Title chosen by onSectionAttached; it starts as the activity's own title.
     */
    private CharSequence mTitle;

    /**
     * Messaging client, created only when Play Services are available.
     */
    private GoogleCloudMessaging gcm;
    /**
     * Registration id; it is written both in onCreate and on the background registration thread.
     */
    private String regid;
    /**
     * Request code sent with the share intent from the options menu.
     */
    private int SHARE_INTENT = 1023;

    /**
     * Preference key for the stored registration id.
     */
    public static final String PROPERTY_REG_ID   = "registration_id";
    /**
     * Preference key for the versionCode the stored id was saved under; getRegistrationId compares
     * it with the installed version.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Sender id handed to gcm.register.
     */
    private String SENDER_ID            = "YOUR_GCM_SENDER_ID";

    /**
     * One instance per screen, filled at indices 0 to 15; that index is the screen number passed
     * to showFragment and held in CURRENT_FRAGMENT.
     */
    private Fragment[] fragments;

    /**
     * Titles parallel to fragments, so title_fragment[i] belongs to fragments[i].
     */
    private String[] title_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialises the Facebook SDK before the CallbackManager below is created from it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        mCallbackManager = CallbackManager.Factory.create();

        // The image loader singleton has to be initialised before any screen asks it to display an
        // image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        // Both tables are sized by DataService.TOTAL_FRAGMENTS, which must be at least 16 for the
        // assignments below.
        fragments = new Fragment[DataService.TOTAL_FRAGMENTS];
        title_fragment = new String[DataService.TOTAL_FRAGMENTS];

        // Each screen is created once here and reused on every switch; the inline comments mark
        // positions 0, 6 and 9.
        EventosActivity fr_eventos = new EventosActivity(); /*0*/
        FiltrosActivity fr_filtros = new FiltrosActivity();
        DetalleEventoActivity fr_detalle_evento = new DetalleEventoActivity();
        AjustesActivity fr_ajustes = new AjustesActivity();
        MiPerfilActivity fr_mi_perfil = new MiPerfilActivity();
        MisTicketsActivity fr_mis_tickets = new MisTicketsActivity();
        DetalleBoleta fr_detalle_boleta = new DetalleBoleta(); /*6*/
        Preferencias fr_preferencias = new Preferencias();
        Contacto fr_contacto = new Contacto();
        MisDatos fr_mis_datos = new MisDatos(); /*9*/
        PreguntasFrecuentes fr_preguntas = new PreguntasFrecuentes();
        TerminosCondiciones fr_terminos = new TerminosCondiciones();
        PoliticasPrivacidad fr_politicas = new PoliticasPrivacidad();
        MiCredito fr_mi_credito = new MiCredito();
        Ciudades fr_ciudades = new Ciudades();
        MapaEvento fr_mapa = new MapaEvento();

        // The array position is the screen number used throughout this class, for example 2 is
        // event detail and 15 the event map. Changing a position means updating onStart,
        // onSectionAttached, showFragment, onKeyDown and the menu checks together.
        fragments[0] = fr_eventos;
        fragments[1] = fr_filtros;
        fragments[2] = fr_detalle_evento;
        fragments[3] = fr_ajustes;
        fragments[4] = fr_mi_perfil;
        fragments[5] = fr_mis_tickets;
        fragments[6] = fr_detalle_boleta;
        fragments[7] = fr_preferencias;
        fragments[8] = fr_contacto;
        fragments[9] = fr_mis_datos;
        fragments[10] = fr_preguntas;
        fragments[11] = fr_terminos;
        fragments[12] = fr_politicas;
        fragments[13] = fr_mi_credito;
        fragments[14] = fr_ciudades;
        fragments[15] = fr_mapa;

        // Index 0 gets a single space so the event list shows no visible title.
        title_fragment[0] = " ";
        title_fragment[1] = getString(R.string.title_activity_filtros);
        title_fragment[2] = getString(R.string.title_activity_detalle_evento);
        title_fragment[3] = getString(R.string.title_activity_ajustes);
        title_fragment[4] = getString(R.string.title_activity_mi_perfil);
        title_fragment[5] = getString(R.string.title_activity_mis_tickets);
        title_fragment[6] = getString(R.string.title_activity_detalle_boleta);
        title_fragment[7] = getString(R.string.title_activity_preferencias);
        title_fragment[8] = getString(R.string.title_activity_contacto);
        title_fragment[9] = getString(R.string.title_activity_mis_datos);
        title_fragment[10] = getString(R.string.title_activity_preguntas_frecuentes);
        title_fragment[11] = getString(R.string.title_activity_terminos_condiciones);
        title_fragment[12] = getString(R.string.title_activity_politicas_privacidad);
        title_fragment[13] = getString(R.string.title_activity_mi_credito);
        title_fragment[14] = getString(R.string.title_activity_ciudades);
        title_fragment[15] = getString(R.string.title_activity_mapa_evento);

        // Must come after setContentView, because the drawer fragment is declared in
        // activity_main.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Event id sent with a push notification, and the URI string of a deep link; both are
        // handled below, once a profile uid is available.
        String ID_EVENTO = getIntent().getStringExtra("ID_EVENTO");
        String extras_link = getIntent().getDataString();

        // Hands the drawer its layout and this activity as the callback for item selection.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), this);

        // checkPlayServices may show a repair dialog or finish the activity; in either case no
        // token is read or requested.
        if(checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            // Empty when nothing is stored or when the app version changed since it was saved;
            // then a fresh registration runs off the main thread.
            regid = getRegistrationId(this);

            if (regid.isEmpty()) {
                registerInBackground();
            }else{
                // A still-valid stored id is published directly, without registering again.
                DataService.DEVICE_TOKEN = regid;
            }
        }

        // With a known profile, a credit lookup is built for its uid with this activity as
        // callback. Otherwise a profile with uid "0" is created; onKeyDown checks that value to
        // send the user to email registration.
        if (DataService.DATOS_PERFIL != null ) {
            DataGetCredito getCredito = new DataGetCredito(this, DataService.DATOS_PERFIL.uid);
            getCredito.setCreditoCallBack(this);

        }else{
            DataService.DATOS_PERFIL = new OneDatosPerfil();
            DataService.DATOS_PERFIL.uid = "0";

        }

        // A non-empty event id from a push fetches that event, and eventoPushCallBack then opens
        // the detail screen.
        if( ID_EVENTO!= null && ID_EVENTO.isEmpty() == false ){
            DataGetEvento getEvento = new DataGetEvento(this, DataService.DATOS_PERFIL.uid, ID_EVENTO);
            getEvento.setEventoPushCallBack(this);
            getEvento.execute();

        }

        // The link is parsed by position, not by parameter name. The first query pair gives the
        // view and the second the event id; for example "...?v=evento&id=42" yields vista "evento"
        // and id_evento "42". A link without "?", with fewer than two pairs, or with a pair
        // lacking "=value" throws ArrayIndexOutOfBoundsException, which the catch below absorbs,
        // so the link is ignored.
        if(extras_link != null && extras_link.isEmpty() == false ){
            try{
                String datos_link = extras_link.split("\\?")[1];
                String[] datos_extra = datos_link.split("\\&");

                String vista = datos_extra[0].split("\\=")[1];
                String id_evento = datos_extra[1].split("\\=")[1];

                // Only the view "evento" starts a fetch, using the current uid, which is "0" when
                // no profile existed.
                if (vista!=null && !vista.isEmpty() && vista.equals("evento") && id_evento!=null && !id_evento.isEmpty()) {
                    DataGetEvento getEvento = new DataGetEvento(this, DataService.DATOS_PERFIL.uid, id_evento);
                    getEvento.setEventoPushCallBack(this);
                    getEvento.execute();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on every start, so the first screen is chosen again from the launching intent each
     * time. Because showFragment(0) removes both extras, once the event list has been shown, later
     * starts land on it. Opening screen 7 or 3 keeps the extras, so the next start reopens that
     * screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        String registro_intent = getIntent().getStringExtra("REGISTRO_CORREO");
        String volver_menu = getIntent().getStringExtra("VOLVER_MENU");

        // REGISTRO_CORREO "SI" opens interests (7) and sets the flag that sends back from 7 and 14
        // into the registration flow. Any other value opens the event list.
        if(registro_intent != null) {
            if (registro_intent.equals("SI")) {
                DataService.REGISTRO_CORREO = true;
                showFragment(7, false);
            } else {
                DataService.REGISTRO_CORREO = false;
                showFragment(0, false);
            }
        }else{
            DataService.REGISTRO_CORREO = false;
            // VOLVER_MENU "SI" reopens settings (3); any other value or no extra opens the event
            // list.
            if (volver_menu!=null){
                if (volver_menu.equals("SI")) {
                    showFragment(3, false);
                }else{
                    showFragment(0, false);
                }
            }else{
                showFragment(0, false);
            }
        }
    }

    /**
     * Returns true only when Play Services are available. A recoverable problem shows the system
     * dialog that can repair it. Otherwise the activity is finished. Both failure cases return
     * false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the stored id, or an empty string when none is saved or the saved versionCode
     * differs from the installed one. A missing version reads as Integer.MIN_VALUE.
     */
    private String getRegistrationId(Context context){
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * All GCM values share a private preferences file named after this class, "MainActivity".
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Looks up this app's own package; NameNotFoundException is rethrown as an unchecked exception
     * rather than handled.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * gcm.register blocks on the network, so registration runs in an AsyncTask. On success the id
     * goes to sendRegistrationIdToBackend. An IOException only sets msg, and DEVICE_TOKEN keeps
     * its earlier value. onPostExecute does nothing beyond the superclass, so msg is only logged
     * or discarded.
     */
    private void registerInBackground() {
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                String msg = "";
                try {
                    // Creates the client here if it has not been set yet.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                    }
                    // Blocking call on the worker thread; regid is overwritten with the new id.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    Log.i("", "msg: Device registered");

                    sendRegistrationIdToBackend(regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        }.execute(null, null, null);
    }

    /**
     * Always stores the token in DataService.DEVICE_TOKEN. The token is sent to the server, with
     * platform "android" and the profile uid, only when DataService.IS_LOGIN is true.
     */
    public void sendRegistrationIdToBackend(String regid){
        DataService.DEVICE_TOKEN = regid;
        if (DataService.IS_LOGIN) {
            DataSetToken dataSetToken = new DataSetToken(getApplicationContext(), DataService.DATOS_PERFIL.uid, DataService.DEVICE_TOKEN, "android");
            dataSetToken.execute();
        }
    }

    /**
     * Fetches the credit again on every resume, and the result arrives in onCreditoCallBack. With
     * no profile, this sets up the same uid "0" profile as onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DataService.DATOS_PERFIL != null ) {
            DataGetCredito getCredito = new DataGetCredito(this, DataService.DATOS_PERFIL.uid);
            getCredito.setCreditoCallBack(this);
            getCredito.execute();

        }else{
            DataService.DATOS_PERFIL = new OneDatosPerfil();
            DataService.DATOS_PERFIL.uid = "0";

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Drawer positions are 0-based and section numbers are 1-based. For example, position 0
     * becomes section 1, which onSectionAttached swaps in as the real screen.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        onSectionAttached(position + 1);
    }

    /**
     * Maps section numbers to screens. Section 1 opens the profile (4) when logged in; otherwise
     * it starts LoginHome and leaves mTitle as it was. Section 2 opens the event list and section
     * 3 opens settings. setTitle runs after showFragment, so mTitle overrides the title
     * showFragment set; other numbers only reapply mTitle.
     */
    public void onSectionAttached(int number) {

        switch (number) {

            case 1:
                if (DataService.IS_LOGIN) {
                    mTitle = getString(R.string.title_section1);
                    showFragment(4, false);
                } else {
                    Intent main = new Intent().setClass(this, LoginHome.class);
                    startActivity(main);
                }
                break;
            case 2:
                mTitle = "";
                showFragment(0, false);
                break;
            case 3:
                mTitle = getString(R.string.title_section2);
                showFragment(3, false);
                break;
        }
        setTitle(mTitle);
    }

    /**
     * The menu depends on the current screen. On the event list, menu_filtros appears when both
     * filter values are set, and main otherwise. On event detail, menu_detalle_evento appears.
     * Other screens get no items. showFragment ends with invalidateOptionsMenu, so this is rebuilt
     * after every switch.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (DataService.CURRENT_FRAGMENT == 0) {

            if (DataService.EVENTO_TIPO != null && DataService.EVENTO_TIPO_ID != null) {
                getMenuInflater().inflate(R.menu.menu_filtros, menu);
            } else {
                getMenuInflater().inflate(R.menu.main, menu);
            }
        }
        if (DataService.CURRENT_FRAGMENT == 2) {
            getMenuInflater().inflate(R.menu.menu_detalle_evento, menu);
        }
        if (!mNavigationDrawerFragment.isDrawerOpen()) {

            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The filter item toggles between the event list and the filter screen.
        if (id == R.id.action_open_filtro) {
            if (DataService.CURRENT_FRAGMENT == 0) {
                showFragment(1, false);
            } else {
                showFragment(0, false);
            }
            return true;

        } else if (id == R.id.action_clear_filtro) {
            // Clearing drops both filter values, which switches the list's menu back to main on
            // the next rebuild. A listener must already be set through setReloadEventosCallBack
            // before this item is tapped.
            DataService.EVENTO_TIPO_ID = null;
            DataService.EVENTO_TIPO = null;
            callBackReloadEventos.onReloadEventosCallBack(true);
            return true;

        } else if (id == R.id.action_share_evento) {

            // Spaces become hyphens and the name is lowercased, so "Rock Night" becomes
            // "rock-night". The link is LINK_SHARE followed by the event id and "&n=rock-night".
            String titulo_no_espacio = DataService.CURRENT_EVENTO.name.replace(" ","-").toLowerCase();
            String link_evento = DataService.LINK_SHARE + DataService.CURRENT_EVENTO.id+"&n="+titulo_no_espacio;
            String final_texto = "Plan App tiene a " + DataService.CURRENT_EVENTO.name+". \n"+link_evento;

            // Records the share as an analytics event labelled with the event id before the share
            // sheet opens.
            setEventAnalitycs(DataService.ev_codigos, DataService.ac_share,DataService.CURRENT_EVENTO.id);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The text also carries the first image's URL, so CURRENT_EVENTO needs at least one
            // image or get(0) throws.
            sendIntent.putExtra(Intent.EXTRA_TEXT, final_texto +" \n \n"+ DataService.CURRENT_EVENTO.imagenes.get(0).imagen );
            startActivityForResult(sendIntent,SHARE_INTENT);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreditoCallBack(OneResultCredito oneResultCredito) {
        if (oneResultCredito!=null) DataService.DATOS_CREDITO = oneResultCredito;
    }

    /**
     * Makes fragments[index] the visible screen. It pops one back-stack entry and replaces the
     * container. It then sets CURRENT_FRAGMENT and the title, and applies per-screen flags and a
     * screen-view hit before committing. An index outside the table replaces nothing and leaves
     * CURRENT_FRAGMENT unchanged, so the previous screen's title and hit are repeated.
     * invalidateOptionsMenu runs even after a caught exception.
     */
    public void showFragment(int index, boolean addToBackStack) {

        try{

            Runtime.getRuntime().gc();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // popBackStack is asynchronous; it takes effect when the manager runs its pending
            // operations, alongside this transaction's commit.
            fm.popBackStack();

            for (int i = 0; i < fragments.length; i++) {
                if (i == index) {
                    transaction.replace(R.id.container, fragments[i]);
                    DataService.CURRENT_FRAGMENT = i;
                }
            }
            // Default title from the table; cases 2, 10, 11 and 12 below replace it.
            setTitle(title_fragment[DataService.CURRENT_FRAGMENT]);

            switch (DataService.CURRENT_FRAGMENT){

                // Reaching the event list consumes the launch extras, so onStart will not reopen
                // interests or settings. With an active filter, the screen name sent becomes
                // type-id-name.
                case 0:
                    getIntent().removeExtra("REGISTRO_CORREO");
                    getIntent().removeExtra("VOLVER_MENU");
                    DataService.REGISTRO_CORREO = false;

                    if(DataService.EVENTO_TIPO != null && DataService.EVENTO_TIPO_ID != null){
                        setFragmentAnalitycs(DataService.EVENTO_TIPO+"-"+DataService.EVENTO_TIPO_ID+"-"+getString(R.string.view_eventos));
                    }else{
                        setFragmentAnalitycs(getString(R.string.view_eventos));
                    }
                    break;

                case 1:
                    setFragmentAnalitycs(getString(R.string.view_filtros));
                    break;

                // Event detail takes its title from the event name and requires CURRENT_EVENTO to
                // be set. It also clears SHOW_TERMINOS, so terms opened later fall back to the FAQ
                // title.
                case 2:
                    DataService.SHOW_TERMINOS = false;
                    setTitle(DataService.CURRENT_EVENTO.name);
                    setFragmentAnalitycs(DataService.CURRENT_EVENTO.id+getString(R.string.view_evento));
                    break;

                case 3:
                    setFragmentAnalitycs(getString(R.string.view_configuracion));
                    break;

                case 5:
                    setFragmentAnalitycs(getString(R.string.view_tiquetes));
                    break;

                case 6:
                    setFragmentAnalitycs(getString(R.string.view_tiquete));
                    break;

                case 7:
                    setFragmentAnalitycs(getString(R.string.view_intereses));
                    break;

                case 8:
                    setFragmentAnalitycs(getString(R.string.view_contactos));
                    break;

                case 9:
                    setFragmentAnalitycs(getString(R.string.view_datos));
                    break;

                case 10:
                    // Sets SHOW_PREGUNTAS, which screen 11 reads to pick its title; this case
                    // sends no analytics hit.
                    DataService.SHOW_PREGUNTAS = true;
                    setTitle("Preguntas frecuentes");
                    break;

                case 11:
                    // Screen 11 is titled by whichever flag is set: terms when SHOW_TERMINOS is
                    // true, otherwise FAQ when SHOW_PREGUNTAS is true. With neither set, it keeps
                    // the table title and sends no hit.
                    if(DataService.SHOW_TERMINOS){
                        setTitle("Términos y condiciones");
                        setFragmentAnalitycs("terminos"+getString(R.string.view_terminos));

                    }else if (DataService.SHOW_PREGUNTAS){
                        setTitle("FAQ");
                        setFragmentAnalitycs("preguntas"+getString(R.string.view_terminos));
                    }
                    break;

                case 12:
                    // Privacy gets a fixed title and sets SHOW_POLITICAS, without an analytics
                    // hit.
                    DataService.SHOW_POLITICAS = true;
                    setTitle("Politicas de Privacidad");
                    break;

                case 13:
                    setFragmentAnalitycs(getString(R.string.view_credito));
                    break;

                case 15:
                    setFragmentAnalitycs(getString(R.string.view_mapa));
                    break;

                // Screens 4 and 14 land here; they reset all three page flags and send no hit.
                default:
                    DataService.SHOW_TERMINOS = false;
                    DataService.SHOW_POLITICAS = false;
                    DataService.SHOW_PREGUNTAS = false;
                break;

            }

            // Callers in this class pass false, so these switches add no back-stack entries and
            // onKeyDown handles back itself.
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even when the switch failed, so the menu is rebuilt for whatever CURRENT_FRAGMENT
        // now holds.
        invalidateOptionsMenu();
    }

    /**
     * Carries a section number in its arguments and reports it to the host on attach, which makes
     * the host switch screens. It has to be created through newInstance, since onAttach reads
     * those arguments.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Public no-argument constructor, which the framework needs to recreate the fragment.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // Casting the host means attaching to any activity other than MainActivity throws
            // ClassCastException.
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }


    // buscar eventos

    public interface ReloadEventosCallBack {
        /**
         * Called with true when the filter is cleared from the options menu.
         */
        public void onReloadEventosCallBack(boolean reload);
    }

    /**
     * Set by whichever screen needs the reload; onOptionsItemSelected calls it when the
     * clear-filter item is tapped.
     */
    private ReloadEventosCallBack callBackReloadEventos;

    public void setReloadEventosCallBack(ReloadEventosCallBack callBackReloadEventos) {
        this.callBackReloadEventos = callBackReloadEventos;
    }

    public interface DetalleEventoVolverCallBack {
        /**
         * Called when back is pressed on event detail; the listener decides where to go.
         */
        public void onDetalleEventoVolverCallBack();
    }

    /**
     * Must be registered before back is pressed on screen 2.
     */
    private DetalleEventoVolverCallBack eventoVolverCallBack;

    public void setDetalleEventoVolverCallBack(DetalleEventoVolverCallBack eventoVolverCallBack) {
        this.eventoVolverCallBack = eventoVolverCallBack;
    }

    /**
     * Back goes by screen number rather than through the back stack. Filters, settings and profile
     * return to the list. Tickets, ticket detail and credit return to the profile. Contact, data,
     * FAQ and privacy return to settings, and the map returns to event detail. Returns false for
     * every key, including back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (DataService.CURRENT_FRAGMENT){
                case -1:
                    break;

                case 0:
                    // Ends the whole process rather than finishing this activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;

                case 1:
                    showFragment(0, false);
                    break;

                case 2:
                    eventoVolverCallBack.onDetalleEventoVolverCallBack();
                    break;

                case 3:
                    showFragment(0, false);
                    break;

                case 4:
                    showFragment(0, false);
                    break;

                case 5:
                    showFragment(4, false);
                    break;

                case 6:
                    showFragment(4, false);
                    break;

                case 7:
                    // During email registration, back from interests restarts the tutorial with
                    // the same flag and closes this activity; otherwise it returns to settings.
                    if (DataService.REGISTRO_CORREO) {
                        Intent tutorial = new Intent(this, Tutorial.class);
                        tutorial.putExtra("REGISTRO_CORREO", "SI");
                        tutorial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(tutorial);
                        finish();
                    } else {
                        showFragment(3, false);
                    }
                    break;

                case 8:
                    showFragment(3, false);
                    break;

                case 9:
                    showFragment(3, false);
                    break;

                case 10:
                    showFragment(3, false);
                    break;

                case 11:
                    // Leaving terms clears all three page flags. A profile with uid "0" goes to
                    // email registration and this activity closes; any other profile returns to
                    // settings.
                    DataService.SHOW_TERMINOS = false;
                    DataService.SHOW_POLITICAS = false;
                    DataService.SHOW_PREGUNTAS = false;
                    if(DataService.DATOS_PERFIL.uid.equals("0")) {
                        Intent correo = new Intent(this, RegistroCorreoActivity.class);
                        correo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(correo);
                        finish();
                    }else{
                        showFragment(3, false);
                    }

                    break;

                case 12:
                    showFragment(3, false);
                    break;

                case 13:
                    showFragment(4, false);
                    break;

                case 14:
                    // Cities return to interests during email registration and to settings
                    // otherwise.
                    if (DataService.REGISTRO_CORREO) {
                        showFragment(7, false);
                    } else {
                        showFragment(3, false);
                    }
                    break;

                case 15:
                    showFragment(2, false);
                    break;
            }

        }
        return false;
    }

    @Override
    public void eventoPushCallBack(OneEventoResult eventoResult) {
        // A null result is ignored. Otherwise the event becomes current before detail opens, as
        // showFragment case 2 requires.
        if(eventoResult!=null){
            DataService.CURRENT_EVENTO = eventoResult;
            showFragment(2,false);
        }
    }

    private ShareDialog shareDialog;
    /**
     * Created in onCreate, after the Facebook SDK has been initialised.
     */
    private CallbackManager mCallbackManager;

    /**
     * Sends one screen-view hit under the given name, then clears the name so later hits from the
     * shared tracker do not carry it.
     */
    public void setFragmentAnalitycs(String path) {

        Tracker t = ((InitAplication) getApplication()).getTracker(
                InitAplication.TrackerPlanApp.APP_TRACKER);

        t.setScreenName(path);

        t.send(new HitBuilders.AppViewBuilder().build());

        t.setScreenName(null);
    }

    /**
     * Event hit with category, action, label and a numeric value; the overloads below omit the
     * value, then the label.
     */
    public void setEventAnalitycs(String category, String action, String label, long value) {
        Tracker t = ((InitAplication) getApplication()).getTracker(
                InitAplication.TrackerPlanApp.APP_TRACKER); // Get tracker.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Same event hit without a numeric value; the share action uses this form with the event id as
     * label.
     */
    public void setEventAnalitycs(String category, String action, String label) {
        Tracker t = ((InitAplication) getApplication()).getTracker(
                InitAplication.TrackerPlanApp.APP_TRACKER); // Get tracker.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Shortest form, carrying only category and action.
     */
    public void setEventAnalitycs(String category, String action) {
        Tracker t = ((InitAplication) getApplication()).getTracker(
                InitAplication.TrackerPlanApp.APP_TRACKER); // Get tracker.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
