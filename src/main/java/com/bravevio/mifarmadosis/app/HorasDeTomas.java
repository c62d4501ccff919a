/*
 * Shows the hours of a patient's doses for one day and opens TomasPorDia for the hour tapped.
 * onCreate takes the usuario and the fecha from the Intent, then the obtener_horas task shows a
 * progress dialog, posts idPaciente and fecha to a web service on a background thread and passes
 * the reply through MCrypt.decrypt. Back on the main thread the result is parsed as a JSON array
 * whose objects carry a "hora" string, those hours fill the shared horas list, and the list is
 * bound to the ListView; on failure a single message row is shown instead and the list is
 * disabled.
 */
package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HorasDeTomas extends Activity {

    private ProgressDialog pDialog;
    private MCrypt mcrypt;
    private String fecha;

    private ListView lstHoras;
    /**
     * Shared by the task and the click listener: row i of the ListView shows horas.get(i), which
     * is sent on as the chosen hour. leerJSON appends to it, and on failure it also holds the
     * message row.
     */
    private List<String> horas = new ArrayList<>();
    private ImageButton btnBack;
    private usuario usr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horas_de_tomas);

        lstHoras = (ListView) findViewById(R.id.lstHoras);
        btnBack = (ImageButton) findViewById(R.id.btnBack);

        // The same usuario object is forwarded to TomasPorDia, and its IdPaciente is the patient
        // sent to the web service.
        usr = (usuario) getIntent().getSerializableExtra("usuario");
        fecha = getIntent().getStringExtra("fecha");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lstHoras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent x = new Intent(HorasDeTomas.this, TomasPorDia.class);
                x.putExtra("usuario", usr);
                x.putExtra("fecha", fecha);
                x.putExtra("hora", horas.get(i));
                startActivity(x);

            }
        });

        // Loading the data in background
        obtener_horas hilo = new obtener_horas();
        // The task takes no arguments; it reads usr and fecha from the activity fields instead.
        hilo.execute();

    }

    @Override
    protected void onDestroy() {
        // The loading dialog closes with the screen, so its window does not outlive it and a late
        // dismiss has nothing left to do.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }



    class obtener_horas extends AsyncTask<String, String, String> {

        private String url_horas_usuario = "https://pastillero.example/webservice/user_hours.php";
        public String respuesta_webservice;
        public String respuesta;

        /**
         * Runs on the main thread from onPostExecute. For a reply such as
         * [{"hora":"08:00"},{"hora":"20:00"}] it adds "08:00" and "20:00" to horas and returns
         * "true"; an empty array also gives "true" with no rows, while text that is not an array,
         * or an object without "hora", gives "false", keeping any hours added before the failing
         * object.
         */
        public String leerJSON (String json) {

            String resultado = "";

            try{


                JSONArray respuesta = new JSONArray(json);

                JSONObject horario;

                for (int i = 0; i < respuesta.length(); i++) {
                    horario = respuesta.getJSONObject(i);

                    horas.add(horario.getString("hora"));

                }

                resultado = "true";

            }  catch(JSONException e) {
                e.printStackTrace();
                resultado = "false";
            }

            return resultado;

        }

        /**
         * Sends idPaciente and fecha as a form-encoded POST body and returns the whole response
         * body read as UTF-8, or null when building or executing the request throws.
         */
        public String enviarPeticion (String ID_PACIENTE, String tmpFecha) {

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(url_horas_usuario);
            String resultado = null;

            try {
                // Construimos los parámetros de la petición
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);

                params.add(new BasicNameValuePair("idPaciente", ID_PACIENTE));
                params.add(new BasicNameValuePair("fecha", tmpFecha));

                //Encode the parameters into the POST body
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpClient.execute(httpPost, localContext);
                // When the request fails, null is returned and onPostExecute says so instead of
                // reporting a day without doses.
                resultado = EntityUtils.toString(response.getEntity(), "UTF-8");


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
            // The client is used once, so its connections are released here.
            httpClient.getConnectionManager().shutdown();

            return resultado;

        }

        /**
         * Before starting background thread Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the activity field so that both onPostExecute and onDestroy
            // can dismiss it; it cannot be cancelled by the user while the request runs.
            pDialog = new ProgressDialog(HorasDeTomas.this);
            pDialog.setMessage("Verificando...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Getting the hours in background thread
         * */
        @Override
        protected String doInBackground(String... args) {

            Log.d("Debug de la fecha", fecha);
            // Runs on the background thread; respuesta first holds the raw reply and is then
            // replaced by its decrypted form.
            respuesta = enviarPeticion(usr.IdPaciente(), fecha);

            mcrypt = new MCrypt();

            try {
                // If decrypt throws, the assignment never happens and respuesta keeps the raw
                // reply, which leerJSON then tries to parse.
                respuesta = new String( mcrypt.decrypt(respuesta));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is unused; onPostExecute reads the respuesta field instead of its
            // parameter.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {

            // A null reply becomes "false" without parsing, which the branch below shows as the
            // server-connection message rather than the no-doses text.
            respuesta_webservice = respuesta == null ? "false" : leerJSON(respuesta);

            pDialog.dismiss();

            if (respuesta_webservice.equals("true")) {

                CustomListAdapterLight listAdapter = new CustomListAdapterLight(getApplicationContext(),
                        R.layout.custom_list_light, horas);

                lstHoras.setAdapter(listAdapter);


            }
            else if (respuesta_webservice.equals("false")) {

                // A message, of a failed request or of a day without doses, is added as a list item
                // and the list is disabled, so it cannot be clicked and sent on as an hour.
                horas.add(respuesta == null ? getString(R.string.sin_conexion_servidor) : "No hay tomas para el día seleccionado");

                CustomListAdapterLight listAdapter = new CustomListAdapterLight(getApplicationContext(),
                        R.layout.custom_list_light, horas);

                lstHoras.setAdapter(listAdapter);
                lstHoras.setEnabled(false);
            }
        }

    }

}
