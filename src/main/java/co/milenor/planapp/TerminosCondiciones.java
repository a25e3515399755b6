/*
 * Shows one bundled HTML page in a WebView, loaded once the host activity is created. The page is
 * chosen by checking DataService.SHOW_TERMINOS, then SHOW_PREGUNTAS, then SHOW_POLITICAS.
 */
package co.milenor.planapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.milenor.planapp.Helpers.DataService;

/**
 * Fragment that shows the terms page, the FAQ page or the privacy page, chosen by DataService
 * flags.
 */
public class TerminosCondiciones extends Fragment{

    private WebView web_view_terminos;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the framework adds the returned view to the container itself.
        View layout = inflater.inflate(R.layout.activity_terminos_condiciones,container,false);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view is looked up through the activity, so the id resolves against the activity's
        // whole view tree, which includes this fragment's view.
        web_view_terminos = (WebView)getActivity().findViewById(R.id.web_view_terminos);

        String url = "";
        // The first true flag wins: with SHOW_TERMINOS and SHOW_POLITICAS both true, the terms
        // page loads.
        if (DataService.SHOW_TERMINOS){
            Log.i("", "SHOW_TERMINOS");
            url = "file:///android_asset/app_web/terminos.html";
        }else if (DataService.SHOW_PREGUNTAS){
            Log.i("","SHOW_PREGUNTAS");
            url = "file:///android_asset/app_web/faq.html";
        }else if (DataService.SHOW_POLITICAS){
            url = "file:///android_asset/app_web/politicas.html";
        }


        web_view_terminos.getSettings().setJavaScriptEnabled(true);
        web_view_terminos.requestFocusFromTouch();
        // A WebViewClient keeps page loads inside this WebView instead of handing them to an
        // external browser.
        web_view_terminos.setWebViewClient(new WebViewClient());
        web_view_terminos.setWebChromeClient(new WebChromeClient());
        web_view_terminos.loadUrl(url);


    }
}
