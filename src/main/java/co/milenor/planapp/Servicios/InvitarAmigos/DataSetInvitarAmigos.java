/*
 * Sends the invitations for an event to a list of friends and reports whether the server accepted
 * them. doInBackground posts the event id, the current profile's uid and one amigos[] field per
 * friend id. It reads the whole reply into a string and parses it with org.json: it returns true
 * when result is "2", otherwise it copies the server's msg into the static mensaje. onPostExecute
 * shows that text as a toast on failure, or calls the callback, which carries no data, on success.
 * setInvitarAmigosCallBack has to be called before execute.
 */
package co.milenor.planapp.Servicios.InvitarAmigos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import co.milenor.planapp.Helpers.DataService;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.json.JSONObject;

public class DataSetInvitarAmigos extends AsyncTask<String, Float, Boolean> {

    private Context context;
    private String eid;
    /**
     * Each entry becomes one amigos[] form pair; an empty list sends the request with no friend
     * ids.
     */
    private List<String> ids;
    private static InputStream is = null;
    private static String mensaje = null;
    private InvitarAmigosCallBack callBack;
    private ProgressDialog progreso;

    public DataSetInvitarAmigos(Context context, List<String> ids, String eid) {
        this.context = context;
        this.ids = ids;
        this.eid = eid;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {

            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);

            HttpPost httpPost = new HttpPost(URL);
            List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_SET_INVITAR_AMIGOS));
            valuesEventos.add(new BasicNameValuePair("eid", eid));
            // The inviting user comes from the shared profile, not the constructor. If
            // DATOS_PERFIL is null, the NullPointerException lands in the catch-all and the run
            // reports the connection error.
            valuesEventos.add(new BasicNameValuePair("uid", DataService.DATOS_PERFIL.uid));

            // The key repeats once per id. For example, ids ["7","9"] add amigos[]=7 and
            // amigos[]=9, in list order.
            for (int i = 0; i < ids.size(); i++) {
                valuesEventos.add(new BasicNameValuePair("amigos[]", ids.get(i)));
            }

            Gson gson = new Gson();
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);

            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse response = httpCliente.execute(httpPost);
            is = response.getEntity().getContent();

            String json = "";

            // The lines are rejoined with newlines because JSONObject needs the whole body as one
            // string; the small buffer size affects only read speed.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            json = sb.toString();

            Log.i("", "datos result: " + json);

            JSONObject jsonObject = new JSONObject(json);

            // A missing result key makes getString throw JSONException, which the catch-all
            // handles, leaving the connection-failure text.
            if (jsonObject.getString("result").equals("2")) {
                return true;
            } else {
                // If "msg" is absent, getString throws and the catch-all leaves the
                // connection-failure text set at the start.
                mensaje = jsonObject.getString("msg");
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

        // Every failure path ends here: a caught exception or a result other than "2".
        return false;
    }

    @Override
    protected void onPostExecute(Boolean invitacion) {
        super.onPostExecute(invitacion);
        // doInBackground returns only true or false, never null, so unboxing the Boolean here
        // cannot throw.
        if (!invitacion) {
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
        } else {
            callBack.onInvitarAmigosCallBack();
        }
    }

    /**
     * Signals success only; on failure the task shows the toast itself and never calls this.
     */
    public interface InvitarAmigosCallBack {
        public void onInvitarAmigosCallBack();
    }

    public void setInvitarAmigosCallBack(InvitarAmigosCallBack callBack) {
        this.callBack = callBack;
    }
}
