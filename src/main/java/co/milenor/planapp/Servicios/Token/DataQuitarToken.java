/*
 * Sends a form-encoded POST to the service URL asking it to remove a push token of a given type,
 * and reports the outcome as a Boolean from a background thread. The constructor stores the token
 * and type, and doInBackground builds the form, posts it, reads the whole reply as text and parses
 * it as JSON. The task ignores its execute arguments and has no onPostExecute, so a caller sees
 * only the Boolean. Failure text goes into a static field shared by every instance.
 */
package co.milenor.planapp.Servicios.Token;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

public class DataQuitarToken extends AsyncTask<String,Float,Boolean> {

    private Context context;
    /**
     * Static, so it holds the stream of the latest response across all instances; only
     * doInBackground assigns it.
     */
    private static InputStream is = null;
    private String tocken, tipo;
    /**
     * Holds the last failure text: the server's msg when result is not 2, or a fixed connection
     * text for refused connections, unknown hosts and out-of-memory. Other exceptions leave it
     * unchanged.
     */
    private static String mensaje = null;

    public DataQuitarToken(Context context,String tocken, String tipo)
    {
        this.context = context;
        this.tocken = tocken;
        this.tipo = tipo;

    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // A fresh client for each run; the finally block shuts down its connection manager on
        // every exit path, including the success return.
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try
        {
            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);
            HttpPost httpPost = new HttpPost(URL);


            // Four pairs in a list sized for five. The same list is logged as JSON and sent as the
            // form body, so the body reads option=...&task=...&token=...&tipo=...
            List<NameValuePair> valuesEventos = new ArrayList<>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION_PUSH));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_REMOVE_TOKEN));
            valuesEventos.add(new BasicNameValuePair("token", tocken));
            valuesEventos.add(new BasicNameValuePair("tipo", tipo));

            Gson gson = new Gson();
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);

            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));

            HttpResponse httpResponse = httpCliente.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

            BufferedReader readera = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line ends, so each line gets a \n appended again before the text goes
            // to the JSON parser.
            while ((line = readera.readLine()) != null) {
                sb.append(line + "\n");
            }
            Log.i("", "sb: " + sb.toString());

            JSONObject jsonObject = new JSONObject(sb.toString());
            int succes = jsonObject.getInt("result");
            // Only a result of exactly 2 counts as success. Any other value, such as 0 or 1,
            // stores msg and falls through to return false. A reply without result or msg throws a
            // JSONException, which the generic catch logs.
            if (succes == 2) {
                return true;
            }else{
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
        }catch (OutOfMemoryError e) {
            mensaje = "Error en la conexion";
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpCliente.getConnectionManager().shutdown();
        }

        // Reached on every exception path and on every result other than 2.
        return false;
    }
}
