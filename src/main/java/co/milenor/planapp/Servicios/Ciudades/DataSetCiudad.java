/*
 * Saves the chosen city for a user on a background thread and reports the server's reply.
 * onPreExecute shows a spinner that cannot be cancelled. doInBackground posts option, task, uid
 * and cid as a form to DataService.URL_SERVICIO, reads the whole body into a string and parses it
 * with org.json. onPostExecute dismisses the spinner, passes the result to the callback and toasts
 * mensaje. Unlike DataGetCiudades, the callback also runs on failure and receives null, so
 * setCallBackCiudades has to be called before execute.
 */
package co.milenor.planapp.Servicios.Ciudades;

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

public class DataSetCiudad extends AsyncTask<String, Float, JSONObject> {

    /**
     * These are static and shared by every instance, so concurrent tasks overwrite the same
     * mensaje before their toasts run.
     */
    private static InputStream is = null;
    private static String mensaje = null;
    private Context context;
    private String id_ciudad;
    private String id_user;
    private SetCiudadesCallBack callBack;
    private ProgressDialog progreso;

    public DataSetCiudad(Context context, String id_user, String id_ciudad) {
        this.context = context;
        this.id_ciudad = id_ciudad;
        this.id_user = id_user;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try{
            progreso  = new ProgressDialog(context);
            progreso.setMessage("procesando ...");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progreso.setCancelable(false);
            progreso.show();
        }catch(Exception e ){
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {
            // ruta del servicio
            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);

            HttpPost httpPost = new HttpPost(URL);

            // Four pairs are sent, and cid carries the city id given to the constructor.
            List<NameValuePair> valuesEventos = new ArrayList<>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_SET_CIUDADES));
            valuesEventos.add(new BasicNameValuePair("uid", id_user));
            valuesEventos.add(new BasicNameValuePair("cid", id_ciudad));

            Gson gson = new Gson();
            // The Gson JSON is only logged; the request body is the URL-encoded form set below.
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);

            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse httpResponse = httpCliente.execute(httpPost);
            is = httpResponse.getEntity().getContent();
            // Generar JSON
            JSONObject jF = null;
            // The 8-character buffer only changes how the stream is read in chunks, not the
            // resulting text.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined back together with a newline after each, so the full body becomes
            // one string for JSONObject.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            Log.i("", "sb: " + sb.toString());
            // A body that is not a JSON object throws JSONException, which the generic handler
            // catches, leaving mensaje at the preset connection text.
            jF = new JSONObject(sb.toString());
            // msg is read before result is checked, so the server's text is toasted on both
            // success and failure; a missing msg key throws and the method returns null.
            mensaje = jF.getString("msg");
            // Success means only the value 2 under result; any other value falls through to return
            // null.
            if (jF.getString("result").equals("2")) {
                return jF;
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
            // Running in finally, this shuts down the client's connections whether the reply
            // object is returned or an exception was caught.
            httpCliente.getConnectionManager().shutdown();
        }

        // null is passed on unchanged to the callback in onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        progreso.dismiss();
        // The callback runs before the toast in both outcomes, receiving either the reply object
        // or null.
        callBack.onSetCiudadesCallBack(jsonObject);
        Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
    }

    public void setCallBackCiudades(SetCiudadesCallBack callBackC){
        callBack = callBackC;
    }

    /**
     * Receives the reply object whose result is 2, or null on any failure.
     */
    public interface SetCiudadesCallBack{
        void onSetCiudadesCallBack(JSONObject jsonObject);
    }
}
