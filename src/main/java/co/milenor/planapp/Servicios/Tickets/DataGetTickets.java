/*
 * Fetches the ticket list for one user in the background without showing any dialog.
 * doInBackground posts option, task and the user id as a form to the service URL. It parses the
 * JSON reply into OneResultTickes with Gson and returns its tiquetes list. onPostExecute passes
 * that list to the callback registered with setTiquetesCallBack. Any failure, whether a non-2
 * result or a caught exception, reaches the callback as null, so the receiver has to accept a null
 * list.
 */
package co.milenor.planapp.Servicios.Tickets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Tickets.OneResultTickes;
import co.milenor.planapp.Objetos.Tickets.OneTickets;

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

public class DataGetTickets extends AsyncTask<String, Float, List<OneTickets>>
{
	private Context context;
	private ProgressDialog progreso;

	/**
	 * Sent to the service as the uid form field.
	 */
	private String id_user;

	private static InputStream is = null;
	private static String mensaje = null;
	private TiquetesCallBack callBack;
	
	public DataGetTickets(Context context, String id_user)
	{
		this.context = context;
		this.id_user = id_user;

	}


	@Override
	protected List<OneTickets> doInBackground(String... params)
	{
		DefaultHttpClient httpCliente = new DefaultHttpClient();
		try
		{
			String URL = DataService.URL_SERVICIO;
			Log.i("URL", "URL: "+URL);
			
			HttpPost httpPost = new HttpPost(URL);
			
			List<NameValuePair> valuesEventos = new ArrayList<NameValuePair>(3);
			
			valuesEventos.add(new BasicNameValuePair("option", DataService.DATA_OPTION));
			valuesEventos.add(new BasicNameValuePair("task", DataService.TASK_TIQUETE));

			valuesEventos.add(new BasicNameValuePair("uid", id_user));
			
			Gson gson = new Gson();
			
			// Serialized only for the log line; the request body is the URL-encoded form built
			// below.
			String datos_envio = gson.toJson(valuesEventos); 
			Log.i("", "datos_envio: "+datos_envio);
			

			httpPost.setEntity(new UrlEncodedFormEntity(valuesEventos));
			
			HttpResponse resp = httpCliente.execute(httpPost);
			HttpEntity ent = resp.getEntity();

			is = ent.getContent();
			
			Reader reader = new InputStreamReader(is, "UTF-8");
			
			OneResultTickes resultEventos = gson.fromJson(reader, OneResultTickes.class);
			
			Log.i("", "resultEventos: "+gson.toJson(resultEventos));
			
			// 2 is the success code; any other result returns null to the callback.
			if(resultEventos.result == 2)
			{
				return resultEventos.tiquetes;
			}
			else
			{
				mensaje = "Ha ocurrido un error";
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
			// Runs on every path after parsing is done, shutting down the client created at the
			// top of this method.
			httpCliente.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<OneTickets> oneTicketses)
	{
		super.onPostExecute(oneTicketses);
		// Exceptions thrown while calling the callback, including when none was set, are caught
		// and logged so they do not propagate out of onPostExecute.
		try
		{
			callBack.onTiquetesCallBack(oneTicketses);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Implemented by the caller to receive the ticket list, or null when the request or the server
	 * reply failed.
	 */
	public interface TiquetesCallBack
	{
		public void onTiquetesCallBack(List<OneTickets> oneTicketses);
	}
	
	public void setTiquetesCallBack(TiquetesCallBack callBack)
	{
		this.callBack = callBack;
	}
	
}
