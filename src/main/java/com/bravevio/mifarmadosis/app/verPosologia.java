/*
 * Shows a patient's medication list. On creation it reads the user passed in the intent and starts
 * a background task that posts the patient id to a web service and decrypts the reply. When the
 * task finishes, the reply is parsed on the UI thread into medicamento objects, and their names
 * fill the ListView. Tapping a row opens verMedicamentos with the medicamento at the same index,
 * so list order and adapter order must stay aligned. A progress dialog shared by the task and the
 * activity is shown before the request and dismissed after the list is set, or when the screen is
 * destroyed.
 */
package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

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

public class verPosologia extends Activity {

    public ListView lstMedicamentos;
    public ProgressDialog pDialog;
    /**
     * Filled in onPostExecute with one id per medicamento, in the same order as the list.
     */
    private String[] idmedicamentos;
    /**
     * Grows as leerJSON appends parsed entries; row clicks index straight into it, so its order
     * must match the names given to the adapter.
     */
    private List<medicamento> medicamentos = new ArrayList<medicamento>();
    public ImageButton btnAtras;
    /**
     * Taken from the "usuario" intent extra; the background task reads its patient id, so the
     * extra must be present before the task runs.
     */
    private usuario usr;
    /**
     * Created anew in each doInBackground run to decrypt the reply.
     */
    private MCrypt mcrypt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_posologia);
        lstMedicamentos=(ListView)findViewById(R.id.lstMedicacion);
        btnAtras=(ImageButton)findViewById(R.id.btnBack);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        usr=(usuario)getIntent().getSerializableExtra("usuario");
        // Started only after usr is set, because doInBackground reads it; each new activity runs
        // the task once.
        user_medication hilo=new user_medication();
        hilo.execute();
        lstMedicamentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent=new Intent(verPosologia.this,verMedicamentos.class);
                // The row position equals the index in medicamentos, because the adapter was built
                // from their names in that order.
                intent.putExtra("medicamento",medicamentos.get(position));
                startActivity(intent);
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
     * Does the request off the UI thread and leaves its result in respuesta_webservice; the String
     * parameter and progress types go unused.
     */
    class user_medication extends AsyncTask<String, String, String> {
        private String respuesta_webservice;
        private String url_medicacion_usuario ="https://pharmacy.example/webservice/user_medication.php";
        /**
         * Returns null when any request or read step throws, so the caller can tell a failed
         * request from an empty reply.
         */
        public String enviarPeticion(String idpaciente) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(url_medicacion_usuario);
            String resultado = null;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                params.add(new BasicNameValuePair("idPaciente", idpaciente));
                // Sends the id as a form-encoded body, e.g. idPaciente=42.
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpClient.execute(httpPost,
                        localContext);
                // Read as UTF-8 text; this is the encrypted payload that doInBackground later
                // decrypts.
                resultado = EntityUtils.toString(response.getEntity(),
                        "UTF-8");
            } catch (UnsupportedEncodingException e) {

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
        /**
         * Expects a JSON array whose entries are arrays of one-key objects at fixed positions: 0
         * ID, 1 codigo, 2 nombre, 3 fechainicio, 4 fechafin, 5 id_t, 6 enlistable, 7 Nota, 8
         * fichatecnica, 9 prospecto. A missing required position or key throws out of the loop to
         * the outer catch. Entries already added stay, while the failing entry and all after it
         * are dropped; e.g. if the second of four entries lacks prospecto, only the first is
         * listed.
         */
        public void leerJSON(String response){

            JSONArray respuesta,medicamentoActual;
            try {
                // Input that is not a JSON array adds nothing.
                respuesta = new JSONArray(response);
                for (int i = 0; i < respuesta.length(); i++) {
                    medicamentoActual=respuesta.getJSONArray(i);
                    medicamento medicina=new medicamento();
                    medicina.ID(medicamentoActual.getJSONObject(0).getString("ID"));
                    medicina.Codigo(medicamentoActual.getJSONObject(1).getString("codigo"));
                    medicina.Nombre(medicamentoActual.getJSONObject(2).getString("nombre"));
                    medicina.FechaInicio(medicamentoActual.getJSONObject(3).getString("fechainicio"));
                    medicina.FechaFin(medicamentoActual.getJSONObject(4).getString("fechafin"));
                    medicina.TipoDePlan(medicamentoActual.getJSONObject(5).getString("id_t"));
                    medicina.esEmblistable(medicamentoActual.getJSONObject(6).getString("enlistable"));
                    medicina.FichaTecnica(medicamentoActual.getJSONObject(8).getString("fichatecnica"));
                    medicina.Prospecto(medicamentoActual.getJSONObject(9).getString("prospecto"));
                    // La nota puede faltar; en ese caso queda vacía
                    try {
                        medicina.Notas(medicamentoActual.getJSONObject(7).getString("Nota"));
                    }catch (JSONException e){
                        medicina.Notas("");
                    }
                    // Added only after every required field parsed, so a half-filled entry never
                    // reaches the list.
                    medicamentos.add(medicina);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the activity's field so onDestroy can also dismiss it.
            pDialog = new ProgressDialog(verPosologia.this);
            pDialog.setMessage("Cargando...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the back key does not close it while the task runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            // A failed request leaves null here, which onPostExecute checks.
            respuesta_webservice=enviarPeticion(usr.IdPaciente());
            mcrypt=new MCrypt();
            try {
                // On success the field becomes the decrypted bytes as a String in the platform
                // default charset; if decrypt throws, the field keeps the undecrypted reply, which
                // then goes to leerJSON.
                respuesta_webservice=new String(mcrypt.decrypt(respuesta_webservice));
            }catch (Exception e){
                e.printStackTrace();
            }

            // The return value is unused; onPostExecute reads respuesta_webservice instead.
            return null;

        }


        @Override
        protected void onPostExecute(String file_url) {
            // Parsing happens on the UI thread, after the background work has finished.
            // A failed request is told to the user, rather than shown as an empty medication list.
            if (respuesta_webservice == null)
                Toast.makeText(getApplicationContext(), R.string.sin_conexion_servidor, Toast.LENGTH_LONG).show();
            else
                leerJSON(respuesta_webservice);
            // Runs after a failed request too, so an adapter is set in every case, empty when
            // nothing was parsed.
            List<String> nombres=new ArrayList<String>();
            idmedicamentos=new String[medicamentos.size()];
            // The condition i <= size-1 is the same as i < size; for an empty list the body never
            // runs.
            for(int i=0;i<=medicamentos.size()-1;i++){
                nombres.add(medicamentos.get(i).Nombre());
                idmedicamentos[i]=medicamentos.get(i).ID();

            }
            // Names go in medicamentos order, which keeps row positions matching the indexes used
            // on click.
            CustomListAdapterLight listAdapter = new CustomListAdapterLight(getApplicationContext(), R.layout.custom_list, nombres);
            lstMedicamentos.setAdapter(listAdapter);
            // Dismissed last, once the adapter is in place.
            pDialog.dismiss();

        }
    }
}
