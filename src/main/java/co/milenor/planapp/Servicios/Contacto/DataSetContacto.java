/*
 * Sends a contact message, with its subject id and the user id, to the shared service as a form
 * POST on a background thread. It then shows the server's reply text in a toast on the UI thread.
 * No progress dialog or callback is involved. The reply travels from doInBackground to
 * onPostExecute through the instance field mensaje_respuesta.
 */
package co.milenor.planapp.Servicios.Contacto;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import co.milenor.planapp.Helpers.DataService;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DataSetContacto extends AsyncTask<String, Float, Boolean> {

    private static InputStream is = null;
    private Context context;
    /**
     * Here mensaje is the outgoing user message, not the reply, which is stored in
     * mensaje_respuesta.
     */
    private String mensaje, id_user, id_asunto;
    private String mensaje_respuesta;

    public DataSetContacto(Context context, String id_asunto, String mensaje, String id_user){
        this.context = context;
        this.mensaje = mensaje;
        this.id_asunto = id_asunto;
        this.id_user = id_user;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Default text, shown when the request or the parsing fails before msg is read.
        mensaje_respuesta = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {
            String URL = DataService.URL_SERVICIO;

            Log.i("URL", "URL: " + URL);
            HttpPost httpPost = new HttpPost(URL);
            List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(4);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_CONTACTO));
            valuesEventos.add(new BasicNameValuePair("asunto", id_asunto));
            valuesEventos.add(new BasicNameValuePair("mensaje", mensaje));
            valuesEventos.add(new BasicNameValuePair("uid", id_user));
            // Gson serializes the pair list only for logging; the body actually sent is the
            // URL-encoded form.
            Gson gson = new Gson();
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);
            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse httpResponse = httpCliente.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }


            JSONObject respuesta = new JSONObject(sb.toString());


            // The JSONObject constructor either returns an object or throws, so this check never
            // sees null.
            if (respuesta != null){
                // msg is read before result is tested, so a reply with a msg and any result other
                // than 2 still shows the server's text.
                mensaje_respuesta = respuesta.getString("msg");

                if (respuesta.getString("result").equals("2")){
                    return true;
                }
            }

        } catch (Exception e) {
            // Every failure, whether network or JSON, ends here and returns false, leaving
            // whichever text was set last.
            e.printStackTrace();
        } finally {
            // Releases the client's connections on every exit, including the early return true.
            httpCliente.getConnectionManager().shutdown();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The boolean result is not used here; only the reply text is shown.
        Toast.makeText(context, mensaje_respuesta, Toast.LENGTH_SHORT).show();
    }
}
