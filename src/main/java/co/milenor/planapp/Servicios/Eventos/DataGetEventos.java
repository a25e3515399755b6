/*
 * Requests the list of events for a user in the background and hands it to a callback. The
 * constructor stores the context and user id. doInBackground posts the user id with fixed type
 * values from DataService and parses the JSON reply into OneResultEventos. onPostExecute either
 * passes the list on, or shows the static mensaje as a toast and passes null. setEventosCallBack
 * must be called before the task finishes, because onPostExecute uses the callback in both
 * branches without a null check.
 */
package co.milenor.planapp.Servicios.Eventos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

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

/**
 * Clase que se encarga de hacer la peticion para obtener los eventos de la app
 */
public class DataGetEventos extends AsyncTask<String, Float, List<OneEventoResult>> {

    /**variables globales **/
    private Context context;
    private ProgressDialog progreso;
    /**
     * Both fields are static, so all instances of this class share one stream and one message, and
     * the last task to write them wins.
     */
    private static InputStream is = null;
    private static String mensaje = null;

    private String id_user;

    private EventosCallBack eventosCallBack;
    /**
     * Constructor de la clase
     */
    public DataGetEventos(Context context, String id_user) {
        this.context = context;
        this.id_user = id_user;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            progreso = new ProgressDialog(this.context);
            progreso.setMessage("procesando ...");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<OneEventoResult> doInBackground(String... params) {
        // The default message is set first. Catch branches that set nothing, and a reply that
        // fails to parse, still leave readable text for the toast.
        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {
            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);

            HttpPost httpPost = new HttpPost(URL);

            List<NameValuePair> valuesEventos = new ArrayList<>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_EVENTO));
            valuesEventos.add(new BasicNameValuePair("uid", this.id_user));
            // Unlike the single-event request, tipo and id_tipo come from DataService constants
            // rather than from the caller.
            valuesEventos.add(new BasicNameValuePair("tipo", DataService.EVENTO_TIPO));
            valuesEventos.add(new BasicNameValuePair("id_tipo", DataService.EVENTO_TIPO_ID));

            Gson gson = new Gson();
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);

            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse httpResponse = httpCliente.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

            Reader reader = new InputStreamReader(is, "UTF-8");
            // For an empty body Gson returns null, so the result check below throws. The general
            // catch handles it, and mensaje stays at the default set above.
            OneResultEventos resultEventos = gson.fromJson(reader, OneResultEventos.class);
            // A result code of 2 marks success. Any other code reaches the generic error message
            // and the null return at the end.
            if (resultEventos.result == 2) {
                return resultEventos.eventos;
            }
            mensaje = "Ha ocurrido un error";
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
            // OutOfMemoryError is caught separately because it is an Error; the task then returns
            // null like any other failure.
            mensaje = "Error en la conexion";
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shutdown runs after Gson has consumed the stream and releases the client's
            // connections whatever the outcome.
            httpCliente.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<OneEventoResult> oneEventoResults) {
        super.onPostExecute(oneEventoResults);
        // A null list means failure. The user sees mensaje as a toast and the callback gets null,
        // so the screen can stop its loading indicators.
        if (oneEventoResults == null) {
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
            this.eventosCallBack.onEventosCallBack(null);
        } else {
            this.eventosCallBack.onEventosCallBack(oneEventoResults);
        }
    }

    public void setEventosCallBack(EventosCallBack eventosCallBack) {
        this.eventosCallBack = eventosCallBack;
    }

    public interface EventosCallBack {
        void onEventosCallBack(List<OneEventoResult> lista);
    }
}
