/*
 * Registers a Facebook user with the app's web service in the background and gives the resulting
 * profile to a callback the caller supplies. onPreExecute shows a spinner on the UI thread that
 * the user can't cancel. doInBackground posts the user's id, name, last name, email and gender as
 * a form and reads the JSON reply with Gson. onPostExecute closes the spinner and either passes
 * the profile to the callback or shows mensaje in a Toast. A successful run calls the callback
 * without a null check, so setRegistroFacebookCallBack must be called before execute.
 */
package co.milenor.planapp.Servicios.LoginFacebook;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The arguments passed to execute are ignored and no progress is published; the result is the
 * parsed profile, or null on any failure.
 */
public class DataSetLoginFacebook extends AsyncTask<String, Float, OneDatosPerfil> {

    private ProgressDialog progreso;
    /**
     * Static, so every instance of this class shares one reference; it holds the response stream
     * of the latest request.
     */
    private static InputStream is = null;
    private Context context;
    /**
     * Static and shared by all instances; doInBackground sets it, and onPostExecute shows it only
     * when the result is null.
     */
    private static String mensaje = null;
    private OneObjectRegistroFacebook objectRegistro;
    private RegistroFacebookCallBack callBak;

    public DataSetLoginFacebook(Context context, OneObjectRegistroFacebook objectFacebook) {
        this.context = context;
        this.objectRegistro = objectFacebook;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progreso = new ProgressDialog(context);
            progreso.setTitle("");
            progreso.setMessage("Iniciando.");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progreso.setCancelable(false);
            progreso.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected OneDatosPerfil doInBackground(String... params) {
        // Kept as the message for failures that set none of their own, such as
        // ClientProtocolException, IOException or an unreadable reply.
        mensaje = "Error en la conexion";
        // A new client is built for each run and shut down in the finally block, so no connection
        // state carries over between runs.
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {

            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);

            HttpPost httpPost = new HttpPost(URL);

            // Five is only the starting capacity; the list grows to hold the seven pairs added
            // below.
            List<NameValuePair> valuesEventos = new ArrayList<>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_REGISTRO_FACEBOOK));
            valuesEventos.add(new BasicNameValuePair("user[id]", objectRegistro.id));
            valuesEventos.add(new BasicNameValuePair("user[name]", objectRegistro.name));
            valuesEventos.add(new BasicNameValuePair("user[last_name]", objectRegistro.last_name));
            valuesEventos.add(new BasicNameValuePair("user[email]", objectRegistro.email));
            valuesEventos.add(new BasicNameValuePair("user[gender]", objectRegistro.gender));


            //Testeo de datos.
            Gson gson = new Gson();
            // Serialized only to log what is sent; the request body is built from the same list by
            // UrlEncodedFormEntity.
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);

            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse httpResponse = httpCliente.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            is = entity.getContent();

            Reader reader = new InputStreamReader(is, "UTF-8");
            OneResultRegistro resultRegistroCorreo = gson.fromJson(reader, OneResultRegistro.class);
            // A result of 2 means success and returns the user object. Any other value falls
            // through to return null, with the server's msn as the message. An empty reply makes
            // fromJson return null, so reading result throws; the generic catch then leaves the
            // default message in place.
            if (resultRegistroCorreo.result == 2)
                return resultRegistroCorreo.user;

            mensaje = resultRegistroCorreo.msn;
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
            this.mensaje = "Error en la conexion";
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the successful return inside try, so the client's
            // connections are always released.
            httpCliente.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(OneDatosPerfil oneDatosPerfil) {
        super.onPostExecute(oneDatosPerfil);

        // Runs on the UI thread with the value from doInBackground. Null covers both a non-2
        // result and any caught exception, and both end in the Toast.
        progreso.dismiss();
        if (oneDatosPerfil != null)
            callBak.onRegistroFacebookCallBack(oneDatosPerfil);
        else
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
    }

    public void setRegistroFacebookCallBack(RegistroFacebookCallBack callBak) {
        this.callBak = callBak;
    }

    public interface RegistroFacebookCallBack {
        public void onRegistroFacebookCallBack(OneDatosPerfil usuario);
    }
}
