/*
 * Asks the service to start a password reset for one email address. A spinner dialog is shown,
 * then the email is posted as a form field with the option and task constants from DataService.
 * The reply's msg text is shown in a toast. doInBackground returns null on every path, so the user
 * learns the outcome only through the static mensaje, which holds either the server's text or a
 * connection-failure text.
 */
package co.milenor.planapp.Servicios.LoginCorreo;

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

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DataSetResetPassword extends AsyncTask<String, Float, Boolean> {

    private Context context;
    private ProgressDialog progreso;
    private static InputStream is = null;
    /**
     * Static, shared by every instance; written in the background and read in onPostExecute.
     */
    private static String mensaje = null;

    private String email;

    public DataSetResetPassword(Context context, String email){
        this.context = context;
        this.email = email;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progreso = new ProgressDialog(context);
            progreso.setTitle("Recordar contraseña");
            progreso.setMessage("Procesando ...");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable; onPostExecute is what closes it.
            progreso.setCancelable(false);
            progreso.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Default text, kept when a failure sets none; it also replaces any message left by an
        // earlier run.
        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        // The specific IOException subtypes are caught before IOException, as Java requires.
        try {

            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);
            HttpPost httpPost = new HttpPost(URL);
            List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(4);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_RESET_PASSWORD));
            valuesEventos.add(new BasicNameValuePair("jform[email]", email));
            Gson gson = new Gson();
            // Serialized only for the log line; the body sent is the form-encoded list.
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);
            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            is = httpCliente.execute(httpPost).getEntity().getContent();
            Reader reader = new InputStreamReader(is, "UTF-8");
            OneResultMensaje oneResultMensaje = gson.fromJson(reader, OneResultMensaje.class);
            // The server's text is shown whatever the result code is. A null parse result throws
            // here, and the default text stays.
            mensaje = oneResultMensaje.msg;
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
        } catch (OutOfMemoryError error) {
            mensaje = "Error en la conexion";
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connection whether or not the request succeeded.
            httpCliente.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        progreso.dismiss();
        Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shape of the reset reply; Gson fills result and msg from the keys of the same names.
     */
    public class OneResultMensaje {
        @SerializedName("result")
        public int result;
        @SerializedName("msg")
        public String msg;
    }
}
