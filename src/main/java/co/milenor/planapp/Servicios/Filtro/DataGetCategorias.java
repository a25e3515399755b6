/*
 * Fetches the category list from the service in the background and hands it to the caller on the
 * UI thread. doInBackground posts a form with the option and task fields and parses the JSON reply
 * into OnResultFiltro with Gson. It returns that reply's categorias only when result is 2, and
 * null on any other code or caught failure. onPostExecute then either passes the list to the
 * callback or shows a toast. setCategoriasCallBack has to be called before execute, since a
 * successful run calls the callback directly.
 */
package co.milenor.planapp.Servicios.Filtro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Filtro.OnResultFiltro;
import co.milenor.planapp.Objetos.Filtro.OneFiltroResult;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DataGetCategorias extends AsyncTask<String, Float, List<OneFiltroResult>> {

    private ProgressDialog progreso;
    private Context context;
    /**
     * Static, so every instance of this task shares them: doInBackground writes them on the worker
     * thread and onPostExecute reads mensaje afterwards.
     */
    private static InputStream is = null;
    private static String mensaje = null;
    private CategoriasCallBack categoriasCallBack;

    public DataGetCategorias(Context context) {
        this.context = context;
    }

    @Override
    protected List<OneFiltroResult> doInBackground(String... params) {

        // Reset at the start of each run so that any failure which sets no text of its own still
        // reports a connection error.
        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {

            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);

            HttpPost httpPost = new HttpPost(URL);
            List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_CATEGORIAS));

            Gson gson = new Gson();
            // This JSON form of the pairs is only logged; the request body is the URL-encoded form
            // set on the next step.
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);

            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse response = httpCliente.execute(httpPost);
            is = response.getEntity().getContent();

            Reader reader = new InputStreamReader(is, "UTF-8");

            OnResultFiltro resultCategorias = gson.fromJson(reader, OnResultFiltro.class);
            // Only code 2 counts as success; any other code drops through to the final null return
            // with the generic error text.
            if (resultCategorias.result == 2) {
                return resultCategorias.categorias;
            } else {
                mensaje = "Ha ocurrido un error";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            mensaje = "Error en la conexion";
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return on success, so the client made for
            // this call always releases its connections.
            httpCliente.getConnectionManager().shutdown();
        }

        // Reached after a non-2 result or any caught exception; null is what makes onPostExecute
        // show the toast.
        return null;

    }

    @Override
    protected void onPostExecute(List<OneFiltroResult> categorias) {
        super.onPostExecute(categorias);
        if (categorias != null) {
            categoriasCallBack.onCategoriasCallBack(categorias);
        } else {
            // The text comes from the static mensaje: the connection-failure text set at the start
            // of doInBackground, unless the non-2 result path replaced it.
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
        }
    }

    public void setCategoriasCallBack(CategoriasCallBack categoriasCallBack) {
        this.categoriasCallBack = categoriasCallBack;
    }

    /**
     * The caller implements this to receive the parsed categories, and it is invoked from
     * onPostExecute on the UI thread.
     */
    public interface CategoriasCallBack {
        public void onCategoriasCallBack(List<OneFiltroResult> categorias);
    }
}
