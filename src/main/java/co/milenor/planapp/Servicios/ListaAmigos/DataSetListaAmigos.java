/*
 * Sends the signed-in profile's uid and the id of every entry in DataService.LISTA_AMIGOS to the
 * service URL on a background thread. It then parses the JSON reply and passes its amigos list to
 * the registered callback on the UI thread. Inputs come from DataService static state, not from
 * the execute parameters, so that state must be filled first. A missing list or any failure gives
 * the callback null.
 */
package co.milenor.planapp.Servicios.ListaAmigos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DataSetListaAmigos extends AsyncTask<String, Float, List<OneAmigoReturn>> {

    private Context context;
    private ProgressDialog progreso;
    /**
     * Static, so every instance of this class shares it; it holds the response stream of the
     * latest request.
     */
    private static InputStream is = null;
    private static String mensaje = null;
    private ListaAmigosCallBack callBack;

    public DataSetListaAmigos(Context context){
        this.context = context;
    }

    @Override
    protected List<OneAmigoReturn> doInBackground(String... params) {
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        // Java requires the IOException subtypes to be caught before IOException itself.
        // OutOfMemoryError needs its own catch because it is not an Exception.
        try {
            if(DataService.LISTA_AMIGOS != null) {
                String URL = DataService.URL_SERVICIO;
                Log.i("URL", "URL: " + URL);
                Gson gson = new Gson();
                HttpPost httpPost = new HttpPost(URL);

                List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(4);
                valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
                valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_SET_LISTA_AMIGOS));
                valuesEventos.add(new BasicNameValuePair("uid", DataService.DATOS_PERFIL.uid));
                // Each id gets its own pair under the same amigos[] key, in list order, so ids 5
                // and 9 are sent as two amigos[] fields. An empty list sends only the first three
                // fields.
                for (int i = 0; i < DataService.LISTA_AMIGOS.size(); i ++) {
                    valuesEventos.add(new BasicNameValuePair("amigos[]", String.valueOf(DataService.LISTA_AMIGOS.get(i).id)));
                }
                // Serialized only for the log line below; the request body is the form-encoded
                // list.
                String datos_envio = gson.toJson(valuesEventos);
                Log.i("", "datos_envio: " + datos_envio);
                httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
                is = httpCliente.execute(httpPost).getEntity().getContent();
                Reader reader = new InputStreamReader(is, "UTF-8");
                OneListaAmigosReturn listaAmigosReturn = gson.fromJson(reader, OneListaAmigosReturn.class);
                // A null parse result, as from an empty body, falls through to return null. A
                // reply without an amigos key returns a null list.
                if(listaAmigosReturn != null) return listaAmigosReturn.amigos;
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
            // Runs on success and failure alike, after parsing has already finished inside the
            // try.
            httpCliente.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<OneAmigoReturn> amigos) {
        super.onPostExecute(amigos);
        try {
            // An unset callback, or an exception thrown by the callback, is printed rather than
            // rethrown.
            callBack.onListaAmigosCallBack(amigos);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setListaAmigosCallBack(ListaAmigosCallBack callBack) {
        this.callBack = callBack;
    }

    public interface ListaAmigosCallBack {
        public void onListaAmigosCallBack(List<OneAmigoReturn> listaAmigosReturn);
    }
}
