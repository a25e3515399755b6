/*
 * Redeems a code for a user against the shared service. onPreExecute shows a spinner that cannot
 * be cancelled, doInBackground posts the user id and the code as a form and reads a JSON reply,
 * and onPostExecute hides the spinner and shows a toast. The static mensaje carries text from the
 * worker thread to the UI thread and has two meanings: after success it holds the redeemed valor
 * from the reply, and after failure it holds the error text. Only success reaches
 * RedimirCodigoCallBack, so the callback must be set before execute whenever the code may succeed.
 */
package co.milenor.planapp.Servicios.Credito;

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

public class DataSetCodigoRedimir extends AsyncTask<String, Float, Boolean> {

    /**
     * Static reply stream, shared by every instance.
     */
    private static InputStream is = null;
    /**
     * Static and shared by every instance; holds valor after success and an error text otherwise.
     */
    private static String mensaje = null;
    private Context context;
    private ProgressDialog progreso;
    public String id_user, codigo;
    private RedimirCodigoCallBack callBack;

    public DataSetCodigoRedimir(Context context, String id_user, String codigo){
        this.context = context;
        this.id_user = id_user;
        this.codigo = codigo;
    }

    /**
     * Runs on the UI thread before the request; any exception while building the dialog is
     * printed, and the task still runs.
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
        // Reset on each run, so a failure that sets no text of its own ends with this one.
        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {
            String URL = DataService.URL_SERVICIO;

            Log.i("URL", "URL: " + URL);
            HttpPost httpPost = new HttpPost(URL);
            List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_R_CODIGO));
            valuesEventos.add(new BasicNameValuePair("uid", id_user));
            valuesEventos.add(new BasicNameValuePair("codigo", codigo));
            // Serialized only for logging; the request body is the URL-encoded form.
            Gson gson = new Gson();
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);
            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse httpResponse = httpCliente.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            Log.i("", "credito: " + sb.toString());
            JSONObject jsonObject = new JSONObject(sb.toString());
            // getString turns a numeric result into text too, so 2 and "2" both mean success.
            // Example: {"result":2,"valor":"5000"} sets mensaje to 5000 and returns true, while a
            // reply with result 1 stores its msg and returns false.
            if (jsonObject.getString("result").equals("2")){
                // On success msg is never read. A success reply without valor throws, the generic
                // catch takes it, and the run ends false with the connection-failure text.
                mensaje = jsonObject.getString("valor");
                return true;
            }else {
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
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases connections on every exit, including the early return true.
            httpCliente.getConnectionManager().shutdown();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean s) {
        super.onPostExecute(s);
        // Runs on the UI thread and first dismisses the dialog from onPreExecute.
        progreso.dismiss();
        if (s){
            // The raw valor is passed through DataService.indexarValor only for display. The
            // callback receives the unformatted string.
            Toast.makeText(context, "Has redimido el código con éxito, ahora tienes $"+ DataService.indexarValor(mensaje)+ " en tu balance.",Toast.LENGTH_SHORT).show();
            // Only the success path reaches the callback; a failure is reported by the toast
            // alone.
            callBack.onRedimirCodigoCallBack(mensaje);
        }else {
            // If a catch set no text, this shows the connection-failure text set at the start of
            // doInBackground.
            Toast.makeText(context,mensaje,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the redeemed valor string on the UI thread, and only after success.
     */
    public interface RedimirCodigoCallBack{
        public void onRedimirCodigoCallBack(String valor);
    }

    public void setRedimirCodigoCallBack(RedimirCodigoCallBack callBack) {
        this.callBack = callBack;
    }
}
