/*
 * Fetches one event from the service in the background and hands it to a callback. onPreExecute
 * shows a spinner dialog on the UI thread. doInBackground posts the user id and event id as a form
 * and parses the JSON reply into OneResultEventos. onPostExecute then dismisses the dialog and
 * passes the first event, or null on any failure, to the registered EventoPushCallBack.
 * setEventoPushCallBack must be called before the task finishes, because onPostExecute calls the
 * callback without a null check.
 */
package co.milenor.planapp.Servicios.Eventos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Eventos.OneEventoResult;
import co.milenor.planapp.Objetos.Eventos.OneResultEventos;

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
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DataGetEvento extends AsyncTask<String, Float, OneEventoResult> {
    /**variables globales **/
    private Context context;
    private ProgressDialog progreso;
    /**
     * Both fields are static, so every instance of this class shares them, and a later task
     * overwrites what an earlier one stored.
     */
    private static InputStream is = null;
    private static String mensaje = null;

    private  String id_user;
    private  String id_evento;

    private EventoPushCallBack eventoPushCallBack;

    public DataGetEvento(Context context, String id_user, String id_evento) {
        this.context = context;
        this.id_user = id_user;
        this.id_evento = id_evento;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // The dialog is built here because onPreExecute runs on the UI thread; a failure is
            // only printed and the request still runs.
            progreso = new ProgressDialog(this.context);
            progreso.setMessage("Cargando evento");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progreso.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected OneEventoResult doInBackground(String... params) {
        // A new client is made for each run, and the finally block shuts its connection manager
        // down once the reply has been parsed, on success and on failure.
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {
            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);

            HttpPost httpPost = new HttpPost(URL);

            List<NameValuePair> valuesEventos = new ArrayList<>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_EVENTO));
            valuesEventos.add(new BasicNameValuePair("uid", this.id_user));
            // The type is fixed to "e" here, and id_tipo carries the event id given to the
            // constructor; the varargs params of doInBackground are not read.
            valuesEventos.add(new BasicNameValuePair("tipo", "e"));
            valuesEventos.add(new BasicNameValuePair("id_tipo", this.id_evento));

            Gson gson = new Gson();
            // The JSON form of the pairs is only logged; the request body is the URL-encoded form
            // set below.
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);

            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse httpResponse = httpCliente.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

            Reader reader = new InputStreamReader(is, "UTF-8");
            // Gson reads straight from the stream, so parsing finishes inside the try before
            // finally closes the connection.
            OneResultEventos resultEventos = gson.fromJson(reader, OneResultEventos.class);
            if (resultEventos != null) {
                // Only the first event is returned. An empty or missing list throws here, falls
                // into the general Exception catch, and the task yields null.
                return  resultEventos.eventos.get(0);
            }
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            mensaje = "Error en la conexion.";
        } catch (UnknownHostException e) {
            e.printStackTrace();
            mensaje = "Error en la conexion";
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
            httpCliente.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(OneEventoResult oneEventoResult) {
        super.onPostExecute(oneEventoResult);
        progreso.dismiss();
        eventoPushCallBack.eventoPushCallBack(oneEventoResult);
    }

    public void setEventoPushCallBack(EventoPushCallBack eventoPushCallBack) {
        this.eventoPushCallBack = eventoPushCallBack;
    }

    public interface EventoPushCallBack {
        void eventoPushCallBack(OneEventoResult evento);
    }
}
