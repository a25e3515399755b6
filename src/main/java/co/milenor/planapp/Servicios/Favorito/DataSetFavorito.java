/*
 * Sends a favourite update for a user to the service in the background and reports whether the
 * server accepted it. The constructor takes an OneObjectSetFavorito, whose uid, tipo, tid and
 * eliminar fields are posted as a form. doInBackground reads the raw reply into a string and
 * checks its result field. onPostExecute dismisses the blocking dialog, calls the
 * SetFavoritoCallBack with the outcome and the request's tipo, and shows the error message as a
 * toast on failure. setCallBackFavorito must be called before the task finishes.
 */
package co.milenor.planapp.Servicios.Favorito;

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

public class DataSetFavorito extends AsyncTask<String, Float, Boolean> {
    /**variables globales**/
    private Context context;
    private ProgressDialog progreso;
    private static InputStream is = null;
    /**
     * Both static fields are shared across every instance of this class, so overlapping tasks
     * overwrite each other's stream and message.
     */
    private static String mensaje = null;
    private SetFavoritoCallBack callBack;

    private OneObjectSetFavorito datosFavorito;

    /**
     * Constructor del clase
     *
     * @param context contexto activity
     * @param datosFavorito objeto con los datos necesarios
     */
    public DataSetFavorito(Context context, OneObjectSetFavorito datosFavorito) {
        this.context = context;
        this.datosFavorito = datosFavorito;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            progreso = new ProgressDialog(this.context);
            progreso.setMessage("procesando ...");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog is not cancelable, so the user cannot close it while the request runs;
            // only onPostExecute dismisses it.
            progreso.setCancelable(false);
            progreso.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Starting from the connection message means that a body that is not valid JSON, or one
        // that lacks msg, ends with this text rather than the server's.
        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try {
            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: " + URL);

            HttpPost httpPost = new HttpPost(URL);

            List<NameValuePair> valuesEventos = new ArrayList<>(5);
            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_FAVORITO));
            valuesEventos.add(new BasicNameValuePair("uid", this.datosFavorito.uid));
            valuesEventos.add(new BasicNameValuePair("tipo", this.datosFavorito.tipo));
            valuesEventos.add(new BasicNameValuePair("tid", this.datosFavorito.tid));
            // The eliminar value is sent exactly as the caller set it; this class does not
            // interpret it.
            valuesEventos.add(new BasicNameValuePair("eliminar", this.datosFavorito.eliminar));

            Gson gson = new Gson();
            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: " + datos_envio);

            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
            HttpResponse httpResponse = httpCliente.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

            // The reply is read line by line into one string, with a newline after each line. The
            // 8 is the reader's buffer size in chars, which only sets how often it refills, not
            // the result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            JSONObject jsonObject = new JSONObject(sb.toString());
            // getString coerces the value, so a numeric result of 2 and the string "2" both match
            // "2" below. A missing result throws and is handled by the general catch.
            String resul = jsonObject.getString("result");
            if (resul.equals("2")) {
                return true;
            }
            // On any other result the server's msg becomes the toast text; if msg is absent, the
            // throw leaves the default message in place.
            mensaje = jsonObject.getString("msg");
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
            httpCliente.getConnectionManager().shutdown();
        }
        // Every failure, whether a rejected request or an exception, returns false, so
        // onPostExecute always receives a non-null Boolean to unbox.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        progreso.dismiss();
        // The callback runs before the toast and receives the request's tipo, so the caller can
        // tell which kind of favourite the outcome belongs to.
        this.callBack.onSetFavoritoCallBack(aBoolean, datosFavorito.tipo);
        if (!aBoolean) {
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
        }
    }

    public void setCallBackFavorito(SetFavoritoCallBack callBackFavorito) {
        this.callBack = callBackFavorito;
    }

    public interface SetFavoritoCallBack {
        void onSetFavoritoCallBack(boolean favorito, String type);
    }
}
