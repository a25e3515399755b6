/*
 * Posts a user's edited profile fields to the service and passes the updated profile to a
 * registered callback, while a spinner dialog blocks the screen. onPreExecute shows the dialog on
 * the UI thread. doInBackground sends the form and maps the JSON reply through Gson onto
 * OneResultRegistro. onPostExecute then dismisses the dialog and either calls the callback with
 * the profile or shows a toast with the message. The callback is invoked directly whenever a
 * profile comes back, so setUpdateCallBack must be called before execute. The message text crosses
 * from the background thread to the UI thread through a static field.
 */
package co.milenor.planapp.Servicios.UpdateInfo;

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

public class DataUpdateInfo extends AsyncTask<String, Float, OneDatosPerfil> {

    private Context context;
    private static InputStream is = null;
    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progreso;
    private OneDatosUpdate datosUpdate;
    private static String mensaje = null;

    public DataUpdateInfo(Context context, OneDatosUpdate datosUpdate)
    {
        this.context = context;
        this.datosUpdate = datosUpdate;
    }
    /**
     * Set through setUpdateCallBack and invoked only when a non-null profile is returned.
     */
    private UpdateCallBack callBak;
    public interface UpdateCallBack{
        void onUpdtaeCallBack(OneDatosPerfil datosPerfil , String msg);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progreso = new ProgressDialog(context);
            progreso.setTitle("Enviado ...");
            progreso.setMessage("Actualizando datos");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss the dialog before onPostExecute does.
            progreso.setCancelable(false);
            progreso.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected OneDatosPerfil doInBackground(String... strings) {
        // Preset on each run so that a path which sets nothing still leaves a toast text. The
        // server's msn replaces it once a reply is parsed.
        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try
        {
            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);
            HttpPost httpPost = new HttpPost(URL);

            // Eleven pairs: option and task, then nine profile values. Every value is read from
            // datosUpdate, including null fields.
            List<NameValuePair> valuesEventos = new ArrayList<>(10);

            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_UPDATE));
            // Keys use the jform[...] bracket form, which the form entity URL-encodes. For
            // example, the email value travels as jform%5Bemail%5D=value.
            valuesEventos.add(new BasicNameValuePair("jform[birthday]",datosUpdate.birthday));
            valuesEventos.add(new BasicNameValuePair("jform[email]",datosUpdate.email));
            valuesEventos.add(new BasicNameValuePair("jform[gender]",datosUpdate.gender));
            valuesEventos.add(new BasicNameValuePair("jform[lastname]",datosUpdate.lastname));
            valuesEventos.add(new BasicNameValuePair("jform[name]",datosUpdate.name));
            valuesEventos.add(new BasicNameValuePair("jform[password1]",datosUpdate.password1));
            valuesEventos.add(new BasicNameValuePair("jform[password2]",datosUpdate.password2));
            valuesEventos.add(new BasicNameValuePair("jform[phone]",datosUpdate.phone));
            valuesEventos.add(new BasicNameValuePair("jform[uid]",datosUpdate.uid));

            Gson gson = new Gson();

            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));

            HttpResponse httpResponse = httpCliente.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

            Reader reader = new InputStreamReader(is, "UTF-8");
            // Gson reads the JSON straight from the stream without buffering it as text. A reply
            // with no content yields null, so the next line throws and the generic catch keeps the
            // preset message.
            OneResultRegistro resultRegistroCorreo = gson.fromJson(reader,OneResultRegistro.class);
            // msn is kept as the message whatever the result, so the callback or the toast shows
            // the server's text.
            mensaje = resultRegistroCorreo.msn;
            // Only result 2 returns the embedded user. Any other value falls through to return
            // null.
            if(resultRegistroCorreo.result==2)
            {
                return resultRegistroCorreo.user;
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

        // Null tells onPostExecute to toast mensaje instead of calling the callback.
        return null;
    }

    @Override
    protected void onPostExecute(OneDatosPerfil oneDatosPerfil) {
        super.onPostExecute(oneDatosPerfil);
        // Runs on the UI thread and reads mensaje, which the background thread wrote.
        progreso.dismiss();
        if(oneDatosPerfil!=null)
        {
            // Passes both the new profile and the server's message.
            callBak.onUpdtaeCallBack(oneDatosPerfil,mensaje);
        }
        else Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
    }

    public void setUpdateCallBack(UpdateCallBack callBak)
    {
        this.callBak = callBak;
    }
}
