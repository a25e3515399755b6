/*
 * Fetches the city list for a user on a background thread and hands it to a registered callback.
 * onPreExecute shows a spinner that cannot be cancelled. doInBackground posts option, task and uid
 * as a form to DataService.URL_SERVICIO and parses the reply with Gson into OneResultCiudades.
 * onPostExecute dismisses the spinner and then either calls the callback or toasts the stored
 * message. setCiudadesCallBack has to be called before execute, because the success branch calls
 * callBack with no null check.
 */
package co.milenor.planapp.Servicios.Ciudades;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import co.milenor.planapp.Helpers.DataService;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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

public class DataGetCiudades extends AsyncTask<String ,Float,List<OneObjectCiudad>>{

    private ProgressDialog progreso;
    /**
     * These are static, so every instance shares them: whichever doInBackground writes mensaje
     * last decides what any pending onPostExecute toasts.
     */
    private static InputStream is = null;
    private static String mensaje = null;
    private Context context;
    private String id_user;
    private CiudadesCallBack callBack;

    public DataGetCiudades(Context context, String id_user) {
        this.context = context;
        this.id_user = id_user;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try{
            // An exception while building or showing the dialog is only printed, and the task goes
            // on to doInBackground.
            progreso  = new ProgressDialog(context);
            progreso.setMessage("Cargando datos.");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progreso.setCancelable(false);
            progreso.show();
        }catch(Exception e ){
            e.printStackTrace();
        }
    }


    @Override
    protected List<OneObjectCiudad> doInBackground(String... strings) {

        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {
            String URL = DataService.URL_SERVICIO;
            HttpPost httpPost = new HttpPost(URL);
            // The capacity of 5 is only an initial size; three pairs are added.
            List<NameValuePair> valuesEventos = new ArrayList<>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_CIUDADES));
            valuesEventos.add(new BasicNameValuePair("uid", id_user));
            Gson gson = new Gson();
            // This Gson JSON of the pairs is only logged; the request body is the URL-encoded form
            // set below.
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);
            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse httpResponse = httpCliente.execute(httpPost);
            is = httpResponse.getEntity().getContent();
            // Leer el JSON de la respuesta
            Reader reader = new InputStreamReader(is, "UTF-8");
            // Gson reads straight from the stream; a body that is not a JSON object throws and is
            // caught below, leaving mensaje at its preset connection text.
            OneResultCiudades resultCiudades = gson.fromJson(reader, OneResultCiudades.class);
            // Only result 2 counts as success; any other code falls through to null with the
            // server's msg for the toast.
            if (resultCiudades.result == 2) {
                return resultCiudades.ciudades;
            }
            mensaje = resultCiudades.msg;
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
            // Running in finally, this shuts down the client's connections on every path,
            // including the early return of the city list.
            httpCliente.getConnectionManager().shutdown();
        }

        // null tells onPostExecute that the request failed, so it toasts instead of calling back.
        return null;
    }

    @Override
    protected void onPostExecute(List<OneObjectCiudad> list) {
        super.onPostExecute(list);
        // This runs on the UI thread, so dismissing the dialog and showing a Toast are allowed
        // here.
        progreso.dismiss();
        // Failures with no text of their own show the connection-failure text set at the start of
        // doInBackground.
        if (list != null) {
            callBack.onCiudadesCallBack(list);
        }else {
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
        }
    }

    public void setCiudadesCallBack( CiudadesCallBack ciudadesCallBack){
        callBack = ciudadesCallBack;
    }

    /**
     * Receives the parsed city list only when result is 2; failures never reach it and only show a
     * toast.
     */
    public interface CiudadesCallBack{
        void onCiudadesCallBack(List<OneObjectCiudad> ciudades);
    }
}
