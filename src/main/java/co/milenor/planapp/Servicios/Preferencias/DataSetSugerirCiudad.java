/*
 * Sends a city suggestion from a user to the web service and always tells the user how it went.
 * doInBackground posts the user id and the city as a form, reads the reply as text and parses it
 * with org.json. The server's msg becomes the message before the result is checked. onPostExecute
 * closes the spinner, then calls OnSugeririCiudadCallBack and shows mensaje in a Toast on every
 * outcome. The callback gets no success flag and must be set before execute.
 */
package co.milenor.planapp.Servicios.Preferencias;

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

public class DataSetSugerirCiudad extends AsyncTask<String, Float, String> {
    private ProgressDialog progreso;
    /**
     * Static, so every instance shares it; it holds the stream of the latest response.
     */
    private static InputStream is = null;
    private Context context;
    /**
     * Static and shared by all instances. It is reset in doInBackground and shown in onPostExecute
     * whatever the outcome.
     */
    private static String mensaje = null;
    private String id_user;
    private String ciudad;
    private OnSugeririCiudadCallBack callBack;

    /**
     * The city text is stored as given and posted under the key ciudad.
     */
    public DataSetSugerirCiudad(Context context, String id_user, String ciudad) {
        this.context = context;
        this.id_user = id_user;
        this.ciudad = ciudad;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progreso = new ProgressDialog(context);
            progreso.setMessage("procesando ...");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progreso.setCancelable(false);
            progreso.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // This default is what the Toast shows when no msg is read, for example on an IOException
        // or a reply that isn't JSON.
        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {

            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);

            HttpPost httpPost = new HttpPost(URL);

            List<NameValuePair> valuesEventos = new ArrayList<>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_SUGERIR_CIUDAD));
            valuesEventos.add(new BasicNameValuePair("uid", this.id_user));
            valuesEventos.add(new BasicNameValuePair("ciudad", ciudad));

            //Testeo de datos.
            Gson gson = new Gson();
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);
            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse httpResponse = httpCliente.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            is = entity.getContent();

            // An 8-char buffer; each line is appended again with a newline before the whole text
            // is parsed.
            final BufferedReader reader = new BufferedReader(new InputStreamReader
                    (is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            Log.i("", "sb: " + sb.toString());
            JSONObject jsonObject;
            jsonObject = new JSONObject(sb.toString());
            // Read before the result check, so the server's own text is shown both on success and
            // on a rejected suggestion. If msg is missing, the JSONException skips the check and
            // the default message stays.
            mensaje = jsonObject.getString("msg");

            if (jsonObject.getString("result").equals("2")) {
                // The empty string only marks success; onPostExecute never reads its argument.
                return "";
            }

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
            // Runs after the return as well, so the client's connections are always released.
            httpCliente.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        progreso.dismiss();
        // Called whatever s holds, so a failed request with a null result reaches the callback
        // too.
        callBack.sugeririCiudadCallBack();

        // Shown after the callback on every outcome, with the server text or the default message.
        Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
    }

    public void setOnSugeririCiudadCallBack(OnSugeririCiudadCallBack callBack) {
        this.callBack = callBack;
    }

    public interface OnSugeririCiudadCallBack {
        public void sugeririCiudadCallBack();
    }
}
