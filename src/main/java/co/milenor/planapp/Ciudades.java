/*
 * Fragment that lets the user activate a city or suggest a new one through a local HTML page shown
 * in a WebView. It first requests the city list for the current user's uid; only when the callback
 * brings a non-null list does it store the list and load the page with JavaScript enabled and
 * WebAppInterface exposed as "webConnector". The page reads the list through setVals and reports
 * the user's choice through getJson, which starts either a suggestion or an activation request
 * with this fragment as the callback. Both callbacks end the email registration flow, when it is
 * active, by showing fragment 0.
 */
package co.milenor.planapp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Servicios.Ciudades.DataGetCiudades;
import co.milenor.planapp.Servicios.Ciudades.DataSetCiudad;
import co.milenor.planapp.Servicios.Ciudades.OneObjectCiudad;
import co.milenor.planapp.Servicios.Preferencias.DataSetSugerirCiudad;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class Ciudades extends Fragment implements DataGetCiudades.CiudadesCallBack, DataSetCiudad.SetCiudadesCallBack, DataSetSugerirCiudad.OnSugeririCiudadCallBack {

    private WebView web_ciudades;
    private Button btn_volver_ciudades;
    /**
     * Assigned only in onCiudadesCallBack, before the page is loaded, so setVals called from that
     * page always reads a list that has already been set.
     */
    private List<OneObjectCiudad> ciudades;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_ciudades, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        web_ciudades = (WebView) getActivity().findViewById(R.id.web_ciudades);
        btn_volver_ciudades = (Button)getActivity().findViewById(R.id.btn_volver_ciudades);

        // Reads DATOS_PERFIL.uid, so the profile must already be loaded when this screen opens.
        DataGetCiudades getCiudades = new DataGetCiudades(getActivity(), DataService.DATOS_PERFIL.uid);
        getCiudades.setCiudadesCallBack(this);
        getCiudades.execute();

        // During email registration the back button is hidden, so the user leaves this screen only
        // through the activation or suggestion callbacks.
        if(DataService.REGISTRO_CORREO){
            btn_volver_ciudades.setVisibility(View.GONE);
        }

        btn_volver_ciudades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showFragment(3,false);
            }
        });

    }

    @Override
    public void onCiudadesCallBack(List<OneObjectCiudad> ciudades) {
        // With a null list the WebView is never loaded and stays blank.
        if (ciudades != null){
            this.ciudades = ciudades;

            String url = "file:///android_asset/app_web/ciudades.html";
            web_ciudades.getSettings().setJavaScriptEnabled(true);
            // The interface is registered before loadUrl so the page's scripts can reach
            // "webConnector" as soon as they run; the name must match the one used in the HTML.
            web_ciudades.addJavascriptInterface(new WebAppInterface(getActivity()), "webConnector");
            web_ciudades.requestFocusFromTouch();
            web_ciudades.setWebViewClient(new WebViewClient());
            web_ciudades.setWebChromeClient(new WebChromeClient());
            web_ciudades.loadUrl(url);
        }
    }

    @Override
    public void onSetCiudadesCallBack(JSONObject result) {
        // Outside email registration nothing happens; inside it the flag is cleared first, so
        // returning to this screen later is not treated as registration again.
        if(DataService.REGISTRO_CORREO){
            DataService.REGISTRO_CORREO = false;
            ((MainActivity)getActivity()).showFragment(0,false);
        }
    }

    @Override
    public void sugeririCiudadCallBack() {

            // Suggesting a city finishes registration the same way activating one does.
            if(DataService.REGISTRO_CORREO){
                DataService.REGISTRO_CORREO = false;
                ((MainActivity)getActivity()).showFragment(0,false);
            }
    }

    public class WebAppInterface {
        Context context;
        WebAppInterface(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public String setVals(){
            Gson gson = new Gson();
            // Serializes the whole city list to a JSON array string that the page parses.
            String retorno = gson.toJson(ciudades);
            return retorno;
        }

        @JavascriptInterface
        public void getJson(String tipo,String json){
            try {
                // Malformed JSON or a missing key throws before the analytics call, so in that
                // case neither an event nor a request is sent and the error is only printed.
                JSONObject jsonObject = new JSONObject(json);

                // A tipo of "sugerirciudad" needs a "ciudad" key; any other tipo is treated as an
                // activation and needs an "id" key.
                if(tipo.equals("sugerirciudad")){
                    ((MainActivity) getActivity()).setEventAnalitycs(DataService.ev_ciudades, DataService.ac_sugerir, jsonObject.getString("ciudad"));
                    DataSetSugerirCiudad sugerirCiudad = new DataSetSugerirCiudad(getActivity(), DataService.DATOS_PERFIL.uid, jsonObject.getString("ciudad"));
                    sugerirCiudad.setOnSugeririCiudadCallBack(Ciudades.this);
                    sugerirCiudad.execute();
                }else {
                    ((MainActivity) getActivity()).setEventAnalitycs(DataService.ev_ciudades, DataService.ac_activar, jsonObject.getString("id"));
                    DataSetCiudad setCiudad = new DataSetCiudad(getActivity(), DataService.DATOS_PERFIL.uid,jsonObject.getString("id"));
                    setCiudad.setCallBackCiudades(Ciudades.this);
                    setCiudad.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
