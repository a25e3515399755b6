/*
 * Redeems one ticket for one user in the background. onPreExecute shows a spinner that cannot be
 * cancelled. doInBackground posts the user id and ticket id as a form to the service URL, reads
 * the whole reply into a string and checks its result field with org.json. onPostExecute closes
 * the spinner, toasts the error text on failure, and then always passes the outcome to the
 * callback. The callback must be set with setRedimirTiquetCallBack before execute. As in the
 * registration task, the error text moves from the worker thread to the UI thread through the
 * static mensaje field.
 */
package co.milenor.planapp.Servicios.Tickets;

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

public class DataSetRedimirTiquete extends AsyncTask<String, Float, Boolean>
{
    private Context context;
    private ProgressDialog progreso;

    /**
     * The ticket and user ids are sent as the tid and uid form fields.
     */
    private String id_tiquete;
    private String id_user;

    /**
     * Static, so every instance shares it; it holds the content stream of the latest response.
     */
    private static InputStream is = null;
    private static String mensaje = null;
    private RedimirTiquetCallBack callBack;

    public DataSetRedimirTiquete(Context context, String id_user, String id_tiquete)
    {
        this.context = context;
        this.id_user = id_user;
        this.id_tiquete = id_tiquete;
    }


    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        try
        {
            progreso = new ProgressDialog(context);
            progreso.setMessage("procesando ...");
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progreso.setCancelable(false);
            progreso.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        // Default text for failures whose catch block leaves mensaje unchanged, such as an
        // IOException or a JSONException from a malformed reply.
        mensaje = "Error en la conexion";
        DefaultHttpClient httpCliente = new DefaultHttpClient();
        try
        {
            String URL = DataService.URL_SERVICIO;
            Log.i("URL", "URL: "+URL);

            HttpPost httpPost = new HttpPost(URL);

            List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(5);

            valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
            valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_REDIMIR));
            valuesEventos.add(new BasicNameValuePair("uid", id_user));
            valuesEventos.add(new BasicNameValuePair("tid", id_tiquete));

            Gson gson = new Gson();

            String datos_envio = gson.toJson(valuesEventos);
            Log.i("", "datos_envio: "+datos_envio);


            httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));

            HttpResponse resp = httpCliente.execute(httpPost);
            HttpEntity ent = resp.getEntity();

            is = ent.getContent();

            // Uses a buffer of 8 characters; each line is read and joined back with a newline so
            // the full body reaches JSONObject as one string.
            BufferedReader readera = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = readera.readLine()) != null) {
                sb.append(line + "\n");
            }

            Log.i("", "sb: "+sb.toString());

            JSONObject object = new JSONObject(sb.toString());
            // getString returns the field as text even when the reply holds a number, so both a
            // numeric 2 and a string "2" pass the check below.
            String result = object.getString("result");

            if(result.equals("2"))
            {
                return true;
            }
            else
            {
                // On a non-2 result, the server's msg field becomes the toast text; if msg is
                // absent, getString throws and the generic catch returns false with the default
                // message.
                mensaje = object.getString("msg");
                return false;
            }

        }
        catch (org.apache.http.conn.HttpHostConnectException e)
        {
            e.printStackTrace();
            mensaje = "Error en la conexion.";
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            mensaje = "Error en la conexion";
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            mensaje = "Error en la conexion";
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            httpCliente.getConnectionManager().shutdown();
        }
        // Reached only after a caught exception, so every failure on this path reports false.
        return false;

    }

    @Override
    protected void onPostExecute(Boolean resultado)
    {
        super.onPostExecute(resultado);
        progreso.dismiss();

        // False covers both a rejection by the server and any caught exception, and both show the
        // toast.
        if(!resultado)
        {

            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
        }

        // Called for both outcomes, after any toast, so the caller receives the result whether the
        // redemption succeeded or failed.
        callBack.onRedimirTiquetCallBack(resultado);
    }

    public interface RedimirTiquetCallBack
    {
        public void onRedimirTiquetCallBack(Boolean result);
    }

    public void setRedimirTiquetCallBack(RedimirTiquetCallBack callBack)
    {
        this.callBack = callBack;
    }
}
