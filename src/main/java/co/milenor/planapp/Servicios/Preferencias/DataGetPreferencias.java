/*
 * Fetches one user's activity categories from the web service and passes them to a listener. A
 * spinner is shown before the request. doInBackground then posts option, task and the user id as a
 * form and reads the JSON reply into OneResultPreferencias with Gson. onPostExecute closes the
 * spinner and either hands over the category list or shows the error message in a Toast. callBack
 * must be assigned, through the setter or the public field, before execute, because a non-null
 * result is delivered without checking it.
 */
package co.milenor.planapp.Servicios.Preferencias;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import co.milenor.planapp.Helpers.DataService;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/***
 * Obtener las categorias de los actividades.
 *
 **/
public class DataGetPreferencias extends AsyncTask<String, Float, List<OneObjectPreferencias>> {
    /**
     * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread.
     */
    private ProgressDialog progreso;
    private Context context;
    /**
     * Static, so every instance shares it; it holds the stream of the latest response.
     */
    private static InputStream is = null;
    private String id_user;
    /**
     * Static and shared across instances; it is reset to the default text at the start of each
     * doInBackground.
     */
    private static String mensaje = null;
    public PreferenciasCallBack callBack;


    /**
     * Stores the user id that is sent as uid; nothing is sent until execute is called.
     */
    public DataGetPreferencias(Context context, String id_user) {
        this.context = context;
        this.id_user = id_user;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progreso = new ProgressDialog(context);
            progreso.setMessage("Cargando datos.");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progreso.setCancelable(false);
            progreso.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<OneObjectPreferencias> doInBackground(String... params) {
        // This default stays as the message when an exception sets none, for example an
        // IOException or a malformed reply.
        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {
            String URL = DataService.URL_SERVICIO;
            HttpPost httpPost = new HttpPost(URL);
            List<NameValuePair> valuesEventos = new ArrayList<>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_PREFERENCIAS));
            // A null id_user is still added and posted as the form value for uid.
            valuesEventos.add(new BasicNameValuePair("uid", id_user));

            Gson gson = new Gson();
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);
            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            org.apache.http.HttpResponse httpResponse = httpCliente.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            is = entity.getContent();
            Reader reader = new InputStreamReader(is, "UTF-8");

            OneResultPreferencias resultPreferencias = gson.fromJson(reader, OneResultPreferencias.class);
            // Result 2 returns the categories directly, before msg is read. If the reply has
            // result 2 but no categorias key, null is returned and the Toast shows the default
            // message.
            if (resultPreferencias.result == 2) {
                return resultPreferencias.categorias;
            }
            // Only reached for a non-2 result; the server's own text replaces the default message.
            this.mensaje = resultPreferencias.msg;
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            this.mensaje = "Error en la conexion.";
        } catch (UnknownHostException e) {
            e.printStackTrace();
            this.mensaje = "Error en la conexion";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            this.mensaje = "Error en la conexion";
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after the successful return, so the connection manager is always shut
            // down.
            httpCliente.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<OneObjectPreferencias> result) {
        super.onPostExecute(result);
        progreso.dismiss();
        // Null means either a failed request or a success reply with no categorias; both end in
        // the Toast.
        if (result != null) {
            callBack.onPreferenciasCallBack(result);
        } else
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
    }

    public void setPreferenciasCallBack(PreferenciasCallBack callBack) {
        this.callBack = callBack;
    }

    public interface PreferenciasCallBack {
        void onPreferenciasCallBack(List<OneObjectPreferencias> categorias);
    }
}
