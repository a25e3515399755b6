/*
 * Lets the user switch interest categories on and off through a local HTML page. onActivityCreated
 * requests the categories for the profile uid, and onPreferenciasCallBack keeps them and loads the
 * page with a JavaScript bridge named webConnector. The page reads the list through setVals and
 * reports each toggle through getJson, which logs analytics and sends DataSetPreferencias. That
 * reply reaches onSetPreferenciasCallBack, which passes the category id and state back to the
 * page's activarCategoria. The back button's label and target depend on
 * DataService.REGISTRO_CORREO.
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
import co.milenor.planapp.Servicios.Preferencias.DataGetPreferencias;
import co.milenor.planapp.Servicios.Preferencias.DataSetPreferencias;
import co.milenor.planapp.Servicios.Preferencias.OneObjectPreferencias;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferencias extends Fragment implements DataGetPreferencias.PreferenciasCallBack, DataSetPreferencias.SetPreferenciasCallBack{

    private WebView web_preferencias;
    private Button btn_volver_preferencias;

    /**
     * Set only when the category request returns. setVals serializes it for the page, and the page
     * is loaded only after it is set.
     */
    private List<OneObjectPreferencias> categorias;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_preferencias, container, false);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        web_preferencias = (WebView) getActivity().findViewById(R.id.web_preferencias);
        btn_volver_preferencias = (Button) getActivity().findViewById(R.id.btn_volver_preferencias);

        // DataService.DATOS_PERFIL must be non-null here, since its uid is read without a check.
        DataGetPreferencias getPreferencias = new DataGetPreferencias(getActivity(),DataService.DATOS_PERFIL.uid);
        getPreferencias.setPreferenciasCallBack(this);
        getPreferencias.execute();


        // During email registration the button reads "Terminar" and leads to screen 14. Otherwise
        // it reads "Volver" and leads to screen 3.
        if(DataService.REGISTRO_CORREO){
            btn_volver_preferencias.setText("Terminar");
        }else{
            btn_volver_preferencias.setText("Volver");
        }

        btn_volver_preferencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DataService.REGISTRO_CORREO){
                    ((MainActivity)getActivity()).showFragment(14,false);
                }else {
                    ((MainActivity) getActivity()).showFragment(3, false);
                }
            }
        });
    }


    @Override
    public void onPreferenciasCallBack(List<OneObjectPreferencias> result) {
        // A null result leaves the WebView blank.
        if(result!=null){
            categorias = result;
            String url = "file:///android_asset/app_web/categorias.html";

            // JavaScript and the bridge are set up before loadUrl, so the page's scripts find
            // webConnector when they run. The plain WebViewClient keeps navigation inside this
            // WebView.
            web_preferencias.getSettings().setJavaScriptEnabled(true);
            web_preferencias.addJavascriptInterface(new WebAppInterface(getActivity()), "webConnector");
            web_preferencias.requestFocusFromTouch();
            web_preferencias.setWebViewClient(new WebViewClient());
            web_preferencias.setWebChromeClient(new WebChromeClient());
            web_preferencias.loadUrl(url);
        }
    }

    @Override
    public void onSetPreferenciasCallBack(String resultado) {
        if(resultado!=null){
            try {
                // The reply is parsed before posting, so malformed JSON is caught below and the
                // page is left unchanged. A missing cid or activar throws inside the posted code
                // and is printed there.
                final JSONObject jsonObject = new JSONObject(resultado);

                // WebView calls must run on the UI thread, and the thread that delivers this
                // callback is not fixed here.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // values are quoted as JS string literals so they cannot break out of the call
                            web_preferencias.loadUrl("javascript:activarCategoria("+JSONObject.quote(jsonObject.getString("cid"))+","+JSONObject.quote(jsonObject.getString("activar"))+")");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }


    public class WebAppInterface {
        Context context;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String setVals(){
            // The list is serialized anew on each call, so the page sees the current categorias.
            Gson gson = new Gson();
            String retorno = gson.toJson(categorias);
         return retorno;
        }

        @JavascriptInterface
        public void getJson(String json){
            try {
                boolean activar = false;
                JSONObject jsonObject = new JSONObject(json);
                // An "interested" value of "0" means deactivate, and any other value activates. A
                // missing "interested" or "id" key throws, is printed, and no request is sent.
                if(!jsonObject.getString("interested").equals("0")) {
                    activar = true;
                }


                ((MainActivity)getActivity()).setEventAnalitycs(DataService.ev_categorias,(activar?"activar":"desactivar"),jsonObject.getString("id"));

                DataSetPreferencias setPreferencias = new DataSetPreferencias(getActivity(),DataService.DATOS_PERFIL.uid,jsonObject.getString("id"),activar);
                // The Preferencias instance, not this inner helper, receives the reply.
                setPreferencias.setSetPreferenciasCallBack(Preferencias.this);
                setPreferencias.execute();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
