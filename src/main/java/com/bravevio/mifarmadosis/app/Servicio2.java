package com.bravevio.mifarmadosis.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles two jobs for the alarms that start it. For opcion "minuto" it checks whether the current
 * hour and date are in the stored daily plan and posts a notification if they are. For any other
 * opcion it reloads the most recently active user and downloads that day's dose hours on a worker
 * thread. The download posts the patient id and date, decrypts the reply with MCrypt, clears the
 * daily plan and inserts each returned hour. A static flag records whether an instance is alive,
 * for callers of isRunning.
 */
public class Servicio2 extends Service {

	/**
	 * The flag is static, so every caller of isRunning sees the same value. It is true from
	 * onCreate until onDestroy.
	 */
	private static Boolean estado = false;

	private GestionUsuarios ges;
	private usuario usr = null;
	private Timer timer = null;
	/**
	 * Incremented before each notify, so the first notification gets id 1. Each later one gets a
	 * new id, so it does not replace an earlier alert.
	 */
	private Integer identificador = 0;

	private final String url_descargar_plan = "https://dosage-app.example/webservice/user_hours.php";
	private MCrypt mcrypt;
	/**
	 * Written by the request thread and read after join, which makes the write visible to the
	 * reader. It is reset to "" after every download attempt.
	 */
	private String respuesta_servidor;

	public static Boolean isRunning()
	{
		return estado;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The user is loaded once when the service is created, so notifications from "minuto"
		// starts carry this user in their extras. Only the download branch reloads it.
		ges = new GestionUsuarios(getApplicationContext());
		usr = ges.UsuarioConUltimoAcceso();
		if (usr != null) {
			ges.ActualizarUltimoAcceso(usr);
		}

		estado = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		// Any opcion other than "minuto", such as the "hora" sent by Receiver, takes the download
		// branch.
		if(intent.getStringExtra("opcion").equals("minuto")) {
			Notificar();
		}
		else {
			usr = ges.UsuarioConUltimoAcceso();
			if (usr != null) {
				ges.ActualizarUltimoAcceso(usr);
			}

			// The download waits on the network, so it runs off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					DescargarPlanDiarioPaciente();
				}
			}).start();
		}

		// With START_NOT_STICKY, a killed service is not restarted until the next alarm delivers a
		// new Intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		estado = false;
	}

	private void Notificar() {

		String hora = GestionUsuarios.cogerHora();
		String fecha = GestionUsuarios.cogerFecha();

		if (ges.ComprobarHoraEnPlanDiario(hora, fecha))
			LanzarNotificacion(hora, fecha);
		else
			Log.d("Bandera de notificación inexistente", "No hay horas en la BBDD");
	}

	private void LanzarNotificacion(String hora, String fecha) {
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The vibration pattern alternates wait and vibrate times in milliseconds, each one second
		// long here. The red light blinks 3 s on and 3 s off.
		Notification.Builder mBuilder =
				new Notification.Builder(this)
						.setSmallIcon(R.drawable.sys_notificaction_bravevio)
						.setLargeIcon(((BitmapDrawable)getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
						.setContentTitle("Alerta de toma")
						.setContentText("Tiene una toma programada.")
						.setTicker("¡Alerta de toma!")
						.setVibrate(new long[] {1000, 1000, 1000, 1000, 1000})
						.setLights(Color.RED, 3000, 3000)
						.setSound(alarmSound);

		// Creates an Intent for the Activity
		Intent notIntent = new Intent(this, MainMenu.class);
		notIntent.putExtra("usuario", usr);
		notIntent.putExtra("fecha", fecha);
		notIntent.putExtra("hora", hora);
		// The queued Intents are delivered when the notification is clicked. FLAG_UPDATE_CURRENT
		// gives the alert this hour, date and usuario, not those of an earlier alert.
		PendingIntent contIntent = PendingIntent.getActivity(
				this, 268435456, notIntent, PendingIntent.FLAG_UPDATE_CURRENT
		);
		// The Activity will be displayed when the notification is clicked.
		mBuilder.setContentIntent(contIntent);
		mBuilder.setAutoCancel(true);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotificationManager.notify(++identificador, mBuilder.build());
	}

	/**
	 * Declared synchronized so that two overlapping "hora" starts run their downloads one after
	 * the other and do not use respuesta_servidor at the same time.
	 */
	private synchronized void DescargarPlanDiarioPaciente() {

		if (usr != null) {
			// Coger la fecha actual
			String fecha = GestionUsuarios.cogerFecha();

			// Coger el identificador de paciente
			String idPaciente = usr.IdPaciente();

			if (GestionUsuarios.hayConexionAInternet(getApplicationContext())) {
				PeticionAlServidor(idPaciente, fecha);

				// The plan is cleared only when a non-empty reply came back, so a failed request
				// or failed decryption keeps the previous plan.
				if (!(respuesta_servidor == null) && !(respuesta_servidor.isEmpty())) {
					// Limpiar el plan diario si existe contenido
					ges.LimpiarPlanDiario();

					if (InterpretarPeticion(respuesta_servidor, fecha))
						Log.d("Interpretación de los datos", "Se han podido insertar los registros en la BD");
					else
						Log.d("Interpretación de los datos", "Error en la interpretación de los datos");
				} else
					Log.d("ContentValues", "");
			} else
				Log.d("Estado de la conexión con el servidor 2", "No hay conexión a internet para hacer la petición en el segundo intento");
		}
			
			// Runs even when usr is null, so the next attempt never reads this attempt's reply.
			respuesta_servidor = "";
	}

	/**
	 * Blocks the caller until the request ends, because it joins the thread it starts. The result
	 * is left in respuesta_servidor instead of being returned.
	 */
	private void PeticionAlServidor(String idPaciente, String tmpFecha) {
		Thread t1 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				//Conexion con los protocolos http					
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();								
				HttpPost httpPost = new HttpPost(url_descargar_plan);
				
				String resultado = "";

				try {
					//Creamos una array para almacenar los parametros a enviar 
					List<NameValuePair> params = new ArrayList<NameValuePair>(1);

					params.add(new BasicNameValuePair("idPaciente", idPaciente));
					params.add(new BasicNameValuePair("fecha", tmpFecha));

					//Seteo de entidades a url del web service
					httpPost.setEntity(new UrlEncodedFormEntity(params));
					//Peticion HTTP
					HttpResponse response = httpClient.execute(httpPost, localContext);					
					resultado = EntityUtils.toString(response.getEntity(), "UTF-8");					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The client is used once, so its connections are released here.
				httpClient.getConnectionManager().shutdown();
				
				mcrypt = new MCrypt();
				
				// Descifrar la respuesta si no está vacía
				try {
					// An empty result means the request failed. In that case respuesta_servidor
					// keeps the "" that the previous attempt left.
					if(!resultado.isEmpty())
						respuesta_servidor = new String(mcrypt.decrypt(resultado));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		t1.start();

		try {
			t1.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects a JSON array of objects that each have a "hora" string, and inserts every one for
	 * the given fecha. For example, [{"hora":"08:00"},{"hora":"20:00"}] inserts two rows and
	 * returns true. A JSONException returns false, but any rows inserted before it stay in the
	 * plan.
	 */
	private Boolean InterpretarPeticion(String response, String fecha) {
		Boolean b = null;

		try {
			JSONArray respuesta = new JSONArray(response);

			for(int i = 0; i < respuesta.length(); i++)
				ges.InsertarHoraEnPlanDiario(respuesta.getJSONObject(i)
						.getString("hora"), fecha);

			b = true;
		} catch (JSONException e) {
			e.printStackTrace();
			b = false;
		}

		return b;
	}
}
