/*
 * Loads the friends invited to an event, while a non-cancelable spinner dialog covers the wait.
 * onPreExecute shows the dialog. doInBackground posts option, task, uid and eid, then parses the
 * reply into ListaAmigosInvitados. onPostExecute dismisses the dialog and either passes the list
 * to the callback or toasts the static mensaje, which all instances share. There is no result-code
 * check: a reply that parses to an object succeeds, and a reply that does not yields null.
 * setGetAmigosCallBack has to be called before execute.
 */
package co.milenor.planapp.Servicios.InvitarAmigos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import co.milenor.planapp.Helpers.DataService;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DataGetAmigosInvitados extends AsyncTask<String, Float, List<OneObjectAmigoInvitado>> {
    private ProgressDialog progreso;
    private Context context;
    /**
     * Sent unchanged as the uid and eid form fields of the request.
     */
    private String uid, eid;
    private static InputStream is = null;
    private static String mensaje = null;
    private GetAmigosCallBack callBack;

    public DataGetAmigosInvitados(Context context, String uid, String eid) {
        this.context = context;
        this.uid = uid;
        this.eid = eid;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Dialog setup is wrapped so that a failure to build or show it is only logged and the
        // request still runs.
        try {
            progreso = new ProgressDialog(context);
            progreso.setMessage("Cargando invitados ...");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user cannot dismiss the spinner; it closes only when onPostExecute runs.
            progreso.setCancelable(false);
            progreso.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<OneObjectAmigoInvitado> doInBackground(String... params) {

        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {

            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);

            HttpPost httpPost = new HttpPost(URL);
            List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_GET_AMIGOS_INVITADOS));
            valuesEventos.add(new BasicNameValuePair("uid", uid));
            valuesEventos.add(new BasicNameValuePair("eid", eid));

            Gson gson = new Gson();
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);

            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse response = httpCliente.execute(httpPost);
            is = response.getEntity().getContent();

            Reader reader = new InputStreamReader(is, "UTF-8");
            ListaAmigosInvitados listaAmigosInvitados = gson.fromJson(reader, ListaAmigosInvitados.class);
            // If the parsed object exists, its amigos is returned even when null. Gson leaves that
            // field null when the reply has no amigos key, and onPostExecute then shows the error
            // toast.
            if (listaAmigosInvitados != null) {
                return listaAmigosInvitados.amigos;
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
    protected void onPostExecute(List<OneObjectAmigoInvitado> amigos) {
        super.onPostExecute(amigos);
        // Dismissed before either branch, so the spinner closes on success and failure alike.
        progreso.dismiss();

        if (amigos == null) {
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
        } else {
            callBack.onGetAmigosCallBack(amigos);
        }
    }

    /**
     * Gson target for the whole reply: only the top-level amigos array is read, and any other key
     * is ignored.
     */
    public class ListaAmigosInvitados {
        @SerializedName("amigos")
        public List<OneObjectAmigoInvitado> amigos;
    }

    public interface GetAmigosCallBack {
        public void onGetAmigosCallBack(List<OneObjectAmigoInvitado> amigos);
    }

    /**
     * The callback is stored here and called only when the task returns a non-null list.
     */
    public void setGetAmigosCallBack(GetAmigosCallBack callBack) {
        this.callBack = callBack;
    }
}
