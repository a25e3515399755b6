/*
 * Fetches a user's credit record from the shared service on a background thread by posting the
 * user id as a form, and lets Gson map the JSON reply straight onto OneResultCredito.
 * doInBackground returns that object only when its result field is 2, and returns null for any
 * other result or failure. onPostExecute hands the value, object or null, to the registered
 * CreditoCallBack on the UI thread. Callers must therefore treat null as failure; the error text
 * written to mensaje is not passed to them.
 */
package co.milenor.planapp.Servicios.Credito;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Credito.OneResultCredito;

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

public class DataGetCredito extends AsyncTask<String, Float, OneResultCredito>{
    /**
     * Static stream of the latest reply, shared by all instances.
     */
    private static InputStream is = null;
    private static String mensaje = null;
    private Context context;
    private ProgressDialog progreso;
    private String id_user;
    private CreditoCallBack callBack;

    public DataGetCredito(Context context, String id_user){
        this.context = context;
        this.id_user = id_user;
    }
    

    @Override
    protected OneResultCredito doInBackground(String... params) {

        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {
            String URL = DataService.URL_SERVICIO;

            Log.i("URL", "URL: " + URL);
            HttpPost httpPost = new HttpPost(URL);

            List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(3);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_CREDITO));
            valuesEventos.add(new BasicNameValuePair("uid", id_user));
            Gson gson = new Gson();
            // Serialized only for the log line; the form body is what is sent.
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);
            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));

            HttpResponse httpResponse = httpCliente.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
            // Gson parses straight from the stream, so no text copy of the body is kept or logged.
            Reader reader = new InputStreamReader(is, "UTF-8");
            OneResultCredito credito = gson.fromJson(reader, OneResultCredito.class);
            // A null from Gson makes this field read throw, and malformed JSON throws inside
            // fromJson; the generic catch takes either, and the run returns null.
            if (credito.result == 2){
                return credito;
            }else {
                mensaje = "Ha ocurrido un error";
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
            // Runs after Gson has consumed the stream, so shutting down the connections does not
            // cut the read short.
            httpCliente.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(OneResultCredito oneResultCredito) {
        super.onPostExecute(oneResultCredito);
        // Any exception from the callback, including a call when none was set, is printed and not
        // rethrown.
        try {
            callBack.onCreditoCallBack(oneResultCredito);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives the credit object, or null on any failure, on the UI thread.
     */
    public interface CreditoCallBack{
        public void onCreditoCallBack(OneResultCredito credito);
    }

    public void setCreditoCallBack(CreditoCallBack callBack) {
        this.callBack = callBack;
    }
}
