/*
 * Runs a ticket purchase against the shared service endpoint as an AsyncTask. onPreExecute shows a
 * spinner that cannot be cancelled, doInBackground posts the user id, event id and quantity as a
 * form and reads a JSON reply, and onPostExecute hides the spinner and reports the outcome. The
 * reply text passes from the worker thread to the UI thread through the static mensaje field.
 * Because onPostExecute calls the callback unconditionally, setComprarTicketCallBack must be
 * called before execute. On failure a toast shows mensaje, and then the callback receives the same
 * outcome and text.
 */
package co.milenor.planapp.Servicios.ComprarTicket;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DataSetCompraTicket extends AsyncTask<String, Float, Boolean> {

    /**
     * Holds the reply stream of the latest request; being static, it is shared by every instance
     * of this class.
     */
    private static InputStream is = null;
    /**
     * Static, so every instance shares it. Each run starts it at the connection-failure text, so a
     * failure that sets no text of its own shows that.
     */
    private static String mensaje = null;
    private Context context;
    private ProgressDialog progreso;
    private ComprarTicketCallBack callBack;
    private String id_user, id_evento;
    private int cantidad;

    public DataSetCompraTicket(Context context, String id_user, String id_eventos, int cantidad){
        this.context = context;
        this.id_user = id_user;
        this.id_evento = id_eventos;
        this.cantidad = cantidad;
    }

    /**
     * Runs on the UI thread before doInBackground; any exception while building or showing the
     * dialog is only printed, and the task still runs.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progreso = new ProgressDialog(this.context);
            progreso.setMessage("procesando ...");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progreso.setCancelable(false);
            progreso.show();

        } catch (Exception e) {e.printStackTrace();
        }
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
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_ORDEN));
            valuesEventos.add(new BasicNameValuePair("uid", id_user));
            valuesEventos.add(new BasicNameValuePair("eid", id_evento));
            valuesEventos.add(new BasicNameValuePair("cantidad", cantidad + ""));
            // Gson serializes the pair list only for the log line below; the request body is the
            // URL-encoded form set next, sent as key=value pairs.
            Gson gson = new Gson();
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);
            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            // Blocks the worker thread until the server answers; a refused connection or an
            // unknown host lands in the first two catches, which set their own text.
            HttpResponse httpResponse = httpCliente.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Reads line by line and appends a newline after each line, which JSON parsing ignores
            // as whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            Log.i("", "sb: " + sb.toString());
            // If the body is not a JSON object or lacks msg, the JSONException reaches the generic
            // catch and the toast shows the connection-failure text; if only result is missing,
            // the toast shows the server's msg, because msg is read first.
            JSONObject jsonObject = new JSONObject(sb.toString());
            // getString turns a number into text, so both 2 and "2" count as success. Any other
            // value falls through to false, with the server's msg for the toast.
            mensaje = jsonObject.getString("msg");
            if (jsonObject.getString("result").equals("2")){
                return true;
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
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return true, after the body has been fully
            // read, and releases the client's connections.
            httpCliente.getConnectionManager().shutdown();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean resultado) {
        // Runs on the UI thread; the dialog from onPreExecute is dismissed before the toast and
        // the callback.
        super.onPostExecute(resultado);
        progreso.dismiss();
        if (!resultado)
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
        // Called on success and on failure alike; mensaje holds the server's msg after a parsed
        // reply, or otherwise a connection-failure text.
        callBack.onComprarTicketCallBack(resultado, mensaje);

    }

    /**
     * Implemented by the caller to receive the purchase outcome and its text on the UI thread.
     */
    public interface ComprarTicketCallBack {
        void onComprarTicketCallBack(Boolean res, String msg);
    }

    public void setComprarTicketCallBack(ComprarTicketCallBack callBack) {
        this.callBack = callBack;
    }
}
