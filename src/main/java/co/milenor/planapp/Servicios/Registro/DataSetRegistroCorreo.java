/*
 * Registers a user by email in the background. onPreExecute shows a spinner that cannot be
 * cancelled. doInBackground posts the email and both password fields as a form to the service URL
 * and parses the JSON reply with Gson. onPostExecute closes the spinner, then either hands the
 * returned profile to the callback or toasts the error text. The callback must be set with
 * setRegistroCorreoCallBak before execute, because onPostExecute calls it on success. The error
 * text passes from the worker thread to the UI thread through the static mensaje field.
 */
package co.milenor.planapp.Servicios.Registro;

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

public class DataSetRegistroCorreo extends AsyncTask<String, Float, OneDatosPerfil>
{
	private Context context;
	private ProgressDialog progreso;
	
	/**
	 * Static, so every instance of this class shares one value; it holds the response stream of
	 * the latest request.
	 */
	private static InputStream is = null;
	/**
	 * Static message that onPostExecute shows when no profile comes back; it is written on the
	 * worker thread and read on the UI thread.
	 */
	private static String mensaje = null;
	private RegistroCorreoCallBak callBak;
	
	/**
	 * Supplies the email and the two password values that are sent as jform form fields.
	 */
	private OneObjectRegistro objectRegistro;

	public DataSetRegistroCorreo(Context context, OneObjectRegistro objectRegistro)
	{
		this.context = context;
		this.objectRegistro = objectRegistro;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		// Dialog creation is wrapped in a try block, so a failure here is only logged and the
		// request still runs.
		try
		{
			progreso = new ProgressDialog(context);
			progreso.setTitle("Registro");
			progreso.setMessage("Registrando usuario.");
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
	protected OneDatosPerfil doInBackground(String... params)
	{
		// Default text, kept for failures whose catch block does not set its own message, such as
		// an IOException or a Gson parse error caught by the generic handler.
		mensaje = "Error en la conexion";
		DefaultHttpClient httpCliente = new DefaultHttpClient();
		try
		{
			String URL = DataService.URL_SERVICIO;
			Log.i("URL", "URL: "+URL);
			
			HttpPost httpPost = new HttpPost(URL);
			
			List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(5);
			
			valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
			valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_REGISTRO_CORREO));
			
			valuesEventos.add(new BasicNameValuePair("jform[email]", objectRegistro.email));
			valuesEventos.add(new BasicNameValuePair("jform[password1]", objectRegistro.password1));
			valuesEventos.add(new BasicNameValuePair("jform[password2]", objectRegistro.password2));
			
			Gson gson = new Gson();

			httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
			
			HttpResponse resp = httpCliente.execute(httpPost);
			HttpEntity ent = resp.getEntity();

			is = ent.getContent();
			
			Reader reader = new InputStreamReader(is, "UTF-8");
			
			OneResultRegistro resultRegistroCorreo = gson.fromJson(reader, OneResultRegistro.class);
			
			// A result of 2 is the only success code; any other value returns null and passes the
			// server's msn text on to the toast.
			if(resultRegistroCorreo.result == 2)
			{
				return resultRegistroCorreo.user;
			}
			else
			{
				mensaje = resultRegistroCorreo.msn;
				return null;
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
			// Runs after the reply has been fully parsed, on both the return path and the
			// exception paths, and shuts down this task's own client.
			httpCliente.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(OneDatosPerfil oneDatosPerfil)
	{
		super.onPostExecute(oneDatosPerfil);
		progreso.dismiss();
		// Null covers every failure, whether a non-2 result or a caught exception, so the toast
		// shows mensaje as it was last set.
		if(oneDatosPerfil != null)
		{
			callBak.onRegistroCorreoCallBak(oneDatosPerfil);
		}
		else
		{
			Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
		}
	}
	
	public interface RegistroCorreoCallBak
	{
		public void onRegistroCorreoCallBak(OneDatosPerfil oneDatosPerfil);
	}
	
	public void setRegistroCorreoCallBak(RegistroCorreoCallBak callBak)
	{
		this.callBak = callBak;
	}
	
}
