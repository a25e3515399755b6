/*
 * Signs a user in with email and password. A spinner dialog is shown on the UI thread, the
 * credentials are posted as form fields to the service URL in the background, and the JSON reply
 * is parsed into a registration result. A result code of 2 sends the enclosed profile to the
 * registered callback. Any other outcome closes the dialog and shows the text held in mensaje as a
 * toast. The callback must be set before the task completes.
 */
package co.milenor.planapp.Servicios.LoginCorreo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Objetos.Registro.OneResultRegistro;

import com.google.gson.Gson;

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

public class DataSetLoginCorreo extends AsyncTask<String, Float, OneDatosPerfil> {

    private Context context;
    private ProgressDialog progreso;
    /**
     * Static, so every instance of this class shares both fields; mensaje carries the failure text
     * from doInBackground to onPostExecute.
     */
    private static InputStream is = null;
    private static String mensaje = null;
    private LoginCorreoCallBak callBak;
    private String email;
    private String password;

    public DataSetLoginCorreo(Context context, String email, String pass){
        this.context = context;
        this.email = email;
        this.password = pass;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progreso = new ProgressDialog(context);
            progreso.setTitle("Login");
            progreso.setMessage("Cargando información.");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the spinner stays up until onPostExecute dismisses it.
            progreso.setCancelable(false);
            progreso.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected OneDatosPerfil doInBackground(String... params) {
        // Reset at the start of each run because the field is static, so text left by an earlier
        // run is not shown again.
        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        // The specific IOException subtypes are caught before IOException, as Java requires.
        // OutOfMemoryError needs its own catch because it is not an Exception.
        try {

            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);
            HttpPost httpPost = new HttpPost(URL);
            List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(4);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_LOGIN_CORREO));
            // Credentials go under the jform[email] and jform[password] keys, next to the option
            // and task fields.
            valuesEventos.add(new BasicNameValuePair("jform[email]", email));
            valuesEventos.add(new BasicNameValuePair("jform[password]", password));
            Gson gson = new Gson();
            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            is = httpCliente.execute(httpPost).getEntity().getContent();
            Reader reader = new InputStreamReader(is, "UTF-8");
            OneResultRegistro resultRegistroCorreo = gson.fromJson(reader, OneResultRegistro.class);
            // Only a result code of 2 counts as success. A null parse result, as from an empty
            // body, throws here, and the generic catch handles it.
            if(resultRegistroCorreo.result == 2) {
                return resultRegistroCorreo.user;
            } else {
                // The server's msg is the toast text; failures that set no text of their own show
                // the connection-failure text set at the start.
                mensaje = resultRegistroCorreo.msn;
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
        } catch (OutOfMemoryError error) {
            mensaje = "Error en la conexion";
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shuts down this run's client whether the request succeeded or not.
            httpCliente.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(OneDatosPerfil datosPerfil) {
        super.onPostExecute(datosPerfil);
        // Dismissed before branching, so the spinner closes on both success and failure.
        progreso.dismiss();
        // The profile is non-null only when the server returned result 2.
        if (datosPerfil != null) {
            callBak.onLoginCorreoCallBak(datosPerfil);
        } else {
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
        }
    }

    public void setLoginCorreoCallBak(LoginCorreoCallBak callBak) {
        this.callBak = callBak;
    }

    public interface LoginCorreoCallBak {
        public void onLoginCorreoCallBak(OneDatosPerfil serial);
    }
}
