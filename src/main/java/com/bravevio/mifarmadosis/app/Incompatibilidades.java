package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpEntity;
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

/**
 * Screen that lists drug interactions for the patient passed in the "usuario" extra, loaded once
 * from the web service when the activity is created.
 */
public class Incompatibilidades extends Activity {
    private usuario usr;
    private ImageButton btnBack;
    private ListView lstIncompatibilidades;
    private MCrypt mcrypt;
    private ProgressDialog pDialog;
    /**
     * Filled only by leerJSON on the UI thread; it starts empty, so a failed load, told by a Toast,
     * leaves the list empty.
     */
    private List<Incompatibilidad> incompatibilidades=new ArrayList<Incompatibilidad>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incompatibilidades);

        btnBack= (ImageButton)findViewById(R.id.btnAtras);
        lstIncompatibilidades= (ListView)findViewById(R.id.lstIncompatibilidades);
        lstIncompatibilidades.setClickable(false);

        Intent i = getIntent();
        usr = (usuario) i.getSerializableExtra("usuario");

        // The task reads usr in doInBackground, so it must start after usr is taken from the
        // intent.
        cargar_incompatibilidades hilo=new cargar_incompatibilidades();
        hilo.execute();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The loading dialog closes with the screen, so its window does not outlive it and a late
        // dismiss has nothing left to do.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.incompatibilidades, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the patient id, decrypts the reply off the UI thread, then parses and shows it on the
     * UI thread.
     */
    class cargar_incompatibilidades extends AsyncTask<String, String, String> {


        private String url_incompatibilidades="https://dosing-service.example/webservice/interacciones.php";
        private String respuesta_webservice;

        /**
         * Returns the raw response body, or null when encoding, protocol or I/O fails, so that a
         * failure stands apart from an empty reply.
         */
        public String enviarPeticion(String idpaciente) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(url_incompatibilidades);
            String respuesta = null;


            //===============PARAMETROS A ENVIAR==============
            try {
                List<NameValuePair> parametros = new ArrayList<NameValuePair>();
                // The service expects the patient id under the form field "id_p".
                parametros.add(new BasicNameValuePair("id_p",idpaciente));
                httpPost.setEntity(new UrlEncodedFormEntity(parametros));

                //===============EJECUTAR PETICION====================
                HttpResponse response = httpClient.execute(httpPost, localContext);
                HttpEntity entity = response.getEntity();

                //================OBTENER RESPUESTA===============
                respuesta = EntityUtils.toString(entity, "UTF-8");

            } catch (UnsupportedEncodingException e){
                e.printStackTrace();
            } catch (ClientProtocolException e){
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
            // The client is used once, so its connections are released here.
            httpClient.getConnectionManager().shutdown();
            return respuesta;

        }

        /**
         * Expects a JSON array of objects with string fields "efecto", "med1" and "med2". A parse
         * error stops the loop, but entries already added stay in the list.
         */
        public void leerJSON(String response){

            try{
                JSONArray respuesta=new JSONArray(response);

                for (int i=0; i<respuesta.length();i++){
                    Incompatibilidad incomp=new Incompatibilidad();
                    incomp.setEfecto(respuesta.getJSONObject(i).getString("efecto"));
                    incomp.setMedicamento1(respuesta.getJSONObject(i).getString("med1"));
                    incomp.setMedicamento2(respuesta.getJSONObject(i).getString("med2"));


                    incompatibilidades.add(incomp);


                }

            }catch (JSONException e) {
                e.printStackTrace();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(Incompatibilidades.this);
            pDialog.setMessage("Cargando...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }
        @Override
        protected String doInBackground(String... args) {
            Log.d("pacienteeeeee:", usr.IdPaciente());
            respuesta_webservice = enviarPeticion(usr.IdPaciente());

            //DESENCRIPTAR RESPUESTA
            mcrypt = new MCrypt();
            try {
                // If decryption throws, respuesta_webservice keeps the still-encrypted text and
                // leerJSON will fail to parse it.
                respuesta_webservice = new String(mcrypt.decrypt(respuesta_webservice));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused; the decrypted text is handed over through
            // respuesta_webservice.
            return null;

        }
        @Override
        protected void onPostExecute(String file_url) {

            // Parsing runs here and not in doInBackground because it adds to a list the adapter
            // reads on the UI thread.
            // A failed request is told to the user, rather than shown as a list without interactions.
            if (respuesta_webservice == null)
                Toast.makeText(getApplicationContext(), R.string.sin_conexion_servidor, Toast.LENGTH_LONG).show();
            else
                leerJSON(respuesta_webservice);

            CustomListIncompatibilidades listAdapter = new CustomListIncompatibilidades(getApplicationContext(),R.layout.custom_list_incompatibilidades, incompatibilidades);
            lstIncompatibilidades.setAdapter(listAdapter);
            pDialog.dismiss();


        }

    }


}
