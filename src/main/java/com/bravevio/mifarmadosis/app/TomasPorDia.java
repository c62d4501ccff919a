/*
 * Shows the medicines a patient takes at one hour of one day. onCreate reads the date, hour and
 * user from the launching intent and then starts a background task. That task posts them to a web
 * service, decrypts the reply with MCrypt and parses it into the activity's medicamentos list.
 * Results travel through the task's own field and that shared list, not through AsyncTask's return
 * value. onPostExecute binds the list to the ListView and closes the dialog that onPreExecute
 * opened. Tapping a row opens verMedicamentos with the medicine at that index, which matches the
 * row because the adapter is built from the same list.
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
import android.widget.TextView;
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
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TomasPorDia extends Activity {
    /**
     * Created anew in each doInBackground run and used only there to decrypt the reply.
     */
    private MCrypt mcrypt;
    /**
     * Deserialized from the "usuario" extra; only its IdPaciente is used, as the patient id sent
     * to the server.
     */
    private usuario usr;
    /**
     * fecha and hora come from the launching intent and are posted as they are; hora also forms
     * the title.
     */
    private String fecha;
    private String hora;

    private ListView lstMedicamentos;
    private ImageButton btnAtras;
    private TextView txtTitulo;

    /**
     * Shared with the task: created in onPreExecute and dismissed in onPostExecute, or in
     * onDestroy if the screen goes first.
     */
    private ProgressDialog pDialog;

    /**
     * Filled by leerJSON on the main thread, then read by the adapter and by the click listener,
     * which index it by row position.
     */
    private List<medicamento> medicamentos = new ArrayList<medicamento>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tomas_por_dia);
        lstMedicamentos = (ListView) findViewById(R.id.lstMedicamentos);
        btnAtras = (ImageButton) findViewById(R.id.btnAtras);
        txtTitulo = (TextView) findViewById(R.id.txtTitulo);
        //CARGAR FECHA Y HORA DE LA ACTIVIDAD PADRE
        this.fecha = getIntent().getStringExtra("fecha");
        this.hora = getIntent().getStringExtra("hora");
        //CARGAR USUARIO DE LA ACTIVIDAD PADRE
        this.usr = (usuario) getIntent().getSerializableExtra("usuario");

        txtTitulo.setText("Tomas a las " + this.hora);
        //LISTENERS//
        btnAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //PETICION AL SERVIDOR DE MEDICAMENTOS///
        user_medication hilo = new user_medication();
        hilo.execute();

        // Until onPostExecute sets an adapter the list has no rows, so this listener can only fire
        // once medicamentos is filled.
        lstMedicamentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent x = new Intent(TomasPorDia.this, verMedicamentos.class);
                // medicamento is Serializable, which lets the whole object travel in the extra.
                x.putExtra("medicamento", medicamentos.get(position));

                startActivity(x);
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
    /**
     * Takes no parameters and returns null. The decrypted reply is kept in respuesta_webservice,
     * which doInBackground writes and onPostExecute reads; AsyncTask runs those two in that order.
     */
    class user_medication extends AsyncTask<String,String,String>{
        private String url_medicacion_usuario = "https://mediplan.example/webservice/user_medication.php";
        private String respuesta_webservice;

        /**
         * Posts idPaciente, fecha and hora as a form body; on any network or encoding error the
         * stack trace is printed and null is returned, which onPostExecute tells the user, leaving
         * the list empty.
         */
        public String enviarPeticion(String idpaciente, String fecha, String hora)
        {
            HttpClient httpClient=new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost=new HttpPost(url_medicacion_usuario);
            String resultado=null;

            try {
                // Add your data

                List<NameValuePair> params = new ArrayList<NameValuePair>(1);

                params.add(new BasicNameValuePair("idPaciente",idpaciente));
                params.add(new BasicNameValuePair("fecha",fecha));
                params.add(new BasicNameValuePair("hora",hora));
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpClient.execute(httpPost, localContext);
                HttpEntity entity = response.getEntity();
                // The whole body is read into one string, decoded as UTF-8 unless the response
                // names another charset.
                resultado = EntityUtils.toString(entity, HTTP.UTF_8);   //devuelven en UTF-8
            }

            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The client is used once, so its connections are released here.
            httpClient.getConnectionManager().shutdown();


            return resultado;

        }
        protected void onPreExecute(){
            super.onPreExecute();
            pDialog=new ProgressDialog(TomasPorDia.this);
            pDialog.setMessage("Cargando...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... params){
            Log.d("fechaaaaaaaaa:",fecha);
            Log.d("horaaaaaaaaaa:",hora);
            Log.d("pacienteeeeee:",usr.IdPaciente());

            // enviarPeticion returns null on a failed request; that value, or the raw reply,
            // reaches decryption next.
            respuesta_webservice = enviarPeticion(usr.IdPaciente(),fecha,hora);

            mcrypt = new MCrypt();
            try {

                //decryption
                respuesta_webservice = new String(mcrypt.decrypt(respuesta_webservice));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url){
            // A failed request is told to the user, rather than shown as an hour without medicines.
            if (respuesta_webservice == null)
                Toast.makeText(getApplicationContext(), R.string.sin_conexion_servidor, Toast.LENGTH_LONG).show();
            else
                leerJSON(respuesta_webservice);
            // The adapter is set on failure as well, so the list shows whatever leerJSON managed
            // to add, possibly nothing.
            CustomListAdapter listAdapter = new CustomListAdapter(getApplicationContext(),R.layout.custom_list,medicamentos);
            lstMedicamentos.setAdapter(listAdapter);
            pDialog.dismiss();
        }
        /**
         * Expects an array with one inner array per medicine, each holding single-key objects at
         * fixed positions 0 to 10. Positions 0 to 6 and 10 are required: a missing one throws to
         * the outer catch, which ends the whole loop but keeps the medicines already added. For
         * example, if the second medicine has only positions 0 to 9, the first is kept and the
         * second and later ones are dropped. Positions 7 to 9 are optional and fall back to an
         * empty string.
         */
        public void leerJSON(String response)
        {
            JSONArray respuesta;
            try {
                respuesta = new JSONArray(response);
                for (int i = 0; i < respuesta.length(); i++) {
                    JSONArray medicamentoActual = respuesta.getJSONArray(i);
                    medicamento medicina = new medicamento();
                    medicina.ID(medicamentoActual.getJSONObject(0).getString("ID"));
                    medicina.Codigo(medicamentoActual.getJSONObject(1).getString("codigo"));
                    medicina.Nombre(medicamentoActual.getJSONObject(2).getString("nombre"));
                    medicina.FechaInicio(medicamentoActual.getJSONObject(3).getString("fechainicio"));
                    medicina.FechaFin(medicamentoActual.getJSONObject(4).getString("fechafin"));
                    medicina.TipoDePlan(medicamentoActual.getJSONObject(5).getString("id_t"));
                    medicina.esEmblistable(medicamentoActual.getJSONObject(6).getString("enlistable"));
                    // Dosis sits at the last position and is read before the optional fields, so
                    // its absence ends parsing rather than just blanking a field.
                    medicina.Dosis(medicamentoActual.getJSONObject(10).getString("dosis"));
                    try {
                        medicina.Notas(medicamentoActual.getJSONObject(7).getString("Nota"));
                    } catch (JSONException e) {
                        // The setter turns this empty string into its fixed no-notes message.
                        medicina.Notas("");
                    }
                    try {
                        medicina.FichaTecnica(medicamentoActual.getJSONObject(8).getString("fichatecnica"));
                    } catch (JSONException e) {
                        medicina.FichaTecnica("");
                    }
                    try {
                        medicina.Prospecto(medicamentoActual.getJSONObject(9).getString("prospecto"));
                    } catch (JSONException e) {
                        medicina.Prospecto("");
                    }
                    // A medicine is added only after every field is set, so the list never holds a
                    // half-filled entry.
                    medicamentos.add(medicina);
                }
            }
            catch(JSONException e){
                // Any earlier entries stay in medicamentos and are shown.
                e.printStackTrace();
            }

        }
    }
}
