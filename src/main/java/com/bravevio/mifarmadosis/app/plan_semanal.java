/*
 * Shows one medication's weekly dosing grid, five daily moments by seven days, where each cell is
 * a TextView and any cell the response does not mention keeps the layout's text. onCreate binds
 * every cell, reads the medication passed in the intent and starts obtener_plan. That task shows a
 * blocking progress dialog and posts the medication's ID and plan type to a web service on a
 * background thread. Back on the main thread, it either reports a failed request with a toast or
 * writes each dose from the returned JSON into its cell. The response travels from doInBackground
 * to onPostExecute through a field of the task rather than the task's result, and pDialog is
 * shared with onDestroy so the dialog closes with the screen.
 */
package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class plan_semanal extends Activity {
    /**
     * Replaced in onCreate by the medication from the intent. doInBackground reads its ID and plan
     * type from here, so onCreate must set it before the task starts.
     */
    private medicamento medicamento_seleccionado = new medicamento();
    private PlanSemanal plan_actual = new PlanSemanal();
    /**
     * Stays null until onPreExecute creates it. It is dismissed by onPostExecute or, if the screen
     * goes first, by onDestroy.
     */
    private ProgressDialog pDialog;

    //Elementos del diseño
    private ImageButton btnBack;
    private TextView txtMedicamento;

    /**
     * Thirty-five grid cells, named by moment and then by day. leerJSON picks the row by dose time
     * (08:00 desayuno, 13:00 comida, 17:00 merienda, 20:00 cena, 22:00 resopon) and the column by
     * day number, from 1 for Lunes to 7 for Domingo.
     */
    private TextView desayunoLunes;
    private TextView desayunoMartes;
    private TextView desayunoMiercoles;
    private TextView desayunoJueves;
    private TextView desayunoViernes;
    private TextView desayunoSabado;
    private TextView desayunoDomingo;

    private TextView  comidaLunes;
    private TextView  comidaMartes;
    private TextView  comidaMiercoles;
    private TextView comidaJueves;
    private TextView comidaViernes;
    private TextView comidaSabado;
    private TextView comidaDomingo;

    private TextView meriendaLunes;
    private TextView meriendaMartes;
    private TextView meriendaMiercoles;
    private TextView meriendaJueves;
    private TextView meriendaViernes;
    private TextView meriendaSabado;
    private TextView meriendaDomingo;

    private TextView cenaLunes;
    private TextView cenaMartes;
    private TextView cenaMiercoles;
    private TextView cenaJueves;
    private TextView cenaViernes;
    private TextView cenaSabado;
    private TextView cenaDomingo;

    private TextView resoponLunes;
    private TextView resoponMartes;
    private TextView resoponMiercoles;
    private TextView resoponJueves;
    private TextView resoponViernes;
    private TextView resoponSabado;
    private TextView resoponDomingo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_semanal);

        txtMedicamento = (TextView)findViewById(R.id.txtMedicamento);
        btnBack = (ImageButton)findViewById(R.id.btnBack);

        // Every cell must be bound before the task runs, because leerJSON writes straight to these
        // fields and an unbound one would be null when it is written.
        desayunoLunes = (TextView)findViewById(R.id.desayunoLunes);
        desayunoMartes = (TextView)findViewById(R.id.desayunoMartes);
        desayunoMiercoles = (TextView)findViewById(R.id.desayunoMiercoles);
        desayunoJueves = (TextView)findViewById(R.id.desayunoJueves);
        desayunoViernes = (TextView)findViewById(R.id.desayunoViernes);
        desayunoSabado = (TextView)findViewById(R.id.desayunoSabado);
        desayunoDomingo = (TextView)findViewById(R.id.desayunoDomingo);

        comidaLunes = (TextView)findViewById(R.id.comidaLunes);
        comidaMartes = (TextView)findViewById(R.id.comidaMartes);
        comidaMiercoles = (TextView)findViewById(R.id.comidaMiercoles);
        comidaJueves = (TextView)findViewById(R.id.comidaJueves);
        comidaViernes = (TextView)findViewById(R.id.comidaViernes);
        comidaSabado = (TextView)findViewById(R.id.comidaSabado);
        comidaDomingo = (TextView)findViewById(R.id.comidaDomingo);

        meriendaLunes = (TextView)findViewById(R.id.meriendaLunes);
        meriendaMartes = (TextView)findViewById(R.id.meriendaMartes);
        meriendaMiercoles = (TextView)findViewById(R.id.meriendaMiercoles);
        meriendaJueves = (TextView)findViewById(R.id.meriendaJueves);
        meriendaViernes = (TextView)findViewById(R.id.meriendaViernes);
        meriendaSabado = (TextView)findViewById(R.id.meriendaSabado);
        meriendaDomingo = (TextView)findViewById(R.id.meriendaDomingo);

        cenaLunes = (TextView)findViewById(R.id.cenaLunes);
        cenaMartes = (TextView)findViewById(R.id.cenaMartes);
        cenaMiercoles = (TextView)findViewById(R.id.cenaMiercoles);
        cenaJueves = (TextView)findViewById(R.id.cenaJueves);
        cenaViernes = (TextView)findViewById(R.id.cenaViernes);
        cenaSabado = (TextView)findViewById(R.id.cenaSabado);
        cenaDomingo = (TextView)findViewById(R.id.cenaDomingo);

        resoponLunes = (TextView)findViewById(R.id.resoponLunes);
        resoponMartes = (TextView)findViewById(R.id.resoponMartes);
        resoponMiercoles = (TextView)findViewById(R.id.resoponMiercoles);
        resoponJueves = (TextView)findViewById(R.id.resoponJueves);
        resoponViernes = (TextView)findViewById(R.id.resoponViernes);
        resoponSabado = (TextView)findViewById(R.id.resoponSabado);
        resoponDomingo = (TextView)findViewById(R.id.resoponDomingo);

        // The caller has to put a medicamento under this key, as verMedicamentos does. Its name is
        // shown on the next line, so the screen cannot open without it.
        medicamento_seleccionado = (medicamento) getIntent().getSerializableExtra("medicamento_seleccionado");
        txtMedicamento.setText(medicamento_seleccionado.Nombre());

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen does not stop a running request; onDestroy only closes the
                // dialog.
                finish();
            }
        });

        // Started last, once every view and the medication are in place, since the task's
        // callbacks use both.
        obtener_plan hilo = new obtener_plan();
        hilo.execute();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog closes with the screen, so its window does not outlive it and a late
        // dismiss has nothing left to do.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Each instance executes once, as AsyncTask requires, and onCreate creates a fresh one per
     * screen. Its callbacks reach the activity's views and pDialog through the inner class's link
     * to plan_semanal.
     */
    class obtener_plan extends AsyncTask<String, String, String> {
        private String url_medicacion_plan = "https://pharmacy-service.example/webservice/medication_plan.php";
        /**
         * Written by doInBackground on the worker thread and read by onPostExecute after it, where
         * null means the request failed.
         */
        private String respuesta_webservice; //Guardar la respuesta del WebService que sera un JSON

        /**
         * Posts idMedicacion and idTipo as a form and returns the body decoded as UTF-8. Any
         * encoding, protocol or I/O failure is logged and yields null, which onPostExecute tells the
         * user.
         */
        public String enviarPeticion(String idMedicacion, String idTipo) {
            // creando el HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            // creando el contexto de la Peticion
            HttpContext localContext = new BasicHttpContext();
            // creando la url a llamar
            HttpPost httpPost = new HttpPost(url_medicacion_plan);

            String resultado = null;
            try {
                // Parametros a enviar al servidor
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                // Two form fields are sent, each given to the encoder exactly as received from the
                // medication.
                nameValuePairs.add(new BasicNameValuePair("idMedicacion", idMedicacion));
                nameValuePairs.add(new BasicNameValuePair("idTipo", idTipo));
                // Url Encodeando los parametros
                HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                // Añadiendo los parametros a la post
                httpPost.setEntity(entity);
                // Ejecutando la petición Post
                HttpResponse response = httpClient.execute(httpPost, localContext);
                // UTF-8 is only the fallback that EntityUtils uses when the response declares no
                // charset of its own.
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

            // Still null when any of the three catches ran, which is how onPostExecute tells a
            // failure from a reply.
            return resultado;
        }

        /**
         * Expects a JSON array of entries, each itself an array of three objects in fixed order:
         * index 0 holds "dia", index 1 holds "momento" and index 2 holds "dosis". For example,
         * [[{"dia":3},{"momento":"17:00"},{"dosis":"1"}]] writes 1 into meriendaMiercoles. It
         * touches views, so it is called only from onPostExecute on the main thread.
         */
        public void leerJSON(String response){
            try {
                // Generar el array de datos desde el JSON
                JSONArray respuesta = new JSONArray(response);

                for (int i = 0; i < respuesta.length(); i++) {

                    // Entries are applied in order, so when two share a day and a moment, the
                    // later dose is the one left on screen.
                    JSONArray item_actual = respuesta.getJSONArray(i);

                    // getInt also accepts a number sent as text, such as "3". A missing key, or a
                    // value that is not a number, throws JSONException.
                    Integer dia = item_actual.getJSONObject(0).getInt("dia");
                    String momento = item_actual.getJSONObject(1).getString("momento");
                    // The dose is kept as a string and shown unchanged, so its wording comes
                    // entirely from the service.
                    String dosis = item_actual.getJSONObject(2).getString("dosis");

                    // A day outside 1 to 7 matches no case and is skipped without any message.
                    switch (dia){
                        case 1:
                            //Lunes
                            if(momento.equals("08:00")){
                                desayunoLunes.setText(dosis);
                            }
                            if(momento.equals("13:00")){
                                comidaLunes.setText(dosis);
                            }
                            if(momento.equals("17:00")){
                                meriendaLunes.setText(dosis);
                            }
                            if(momento.equals("20:00")){
                                cenaLunes.setText(dosis);
                            }
                            if(momento.equals("22:00")){
                                resoponLunes.setText(dosis);
                            }
                            break;
                        case 2:
                            //Martes
                            if(momento.equals("08:00")){
                                desayunoMartes.setText(dosis);
                            }
                            if(momento.equals("13:00")){
                                comidaMartes.setText(dosis);
                            }
                            if(momento.equals("17:00")){
                                meriendaMartes.setText(dosis);
                            }
                            if(momento.equals("20:00")){
                                cenaMartes.setText(dosis);
                            }
                            if(momento.equals("22:00")){
                                resoponMartes.setText(dosis);
                            }
                            break;
                        case 3:
                            //Miercoles
                            if(momento.equals("08:00")){
                                desayunoMiercoles.setText(dosis);
                            }
                            if(momento.equals("13:00")){
                                comidaMiercoles.setText(dosis);
                            }
                            if(momento.equals("17:00")){
                                meriendaMiercoles.setText(dosis);
                            }
                            if(momento.equals("20:00")){
                                cenaMiercoles.setText(dosis);
                            }
                            if(momento.equals("22:00")){
                                resoponMiercoles.setText(dosis);
                            }
                            break;
                        case 4:
                            //Jueves
                            if(momento.equals("08:00")){
                                desayunoJueves.setText(dosis);
                            }
                            if(momento.equals("13:00")){
                                comidaJueves.setText(dosis);
                            }
                            if(momento.equals("17:00")){
                                meriendaJueves.setText(dosis);
                            }
                            if(momento.equals("20:00")){
                                cenaJueves.setText(dosis);
                            }
                            if(momento.equals("22:00")){
                                resoponJueves.setText(dosis);
                            }
                            break;
                        case 5:
                            //Viernes
                            if(momento.equals("08:00")){
                                desayunoViernes.setText(dosis);
                            }
                            if(momento.equals("13:00")){
                                comidaViernes.setText(dosis);
                            }
                            if(momento.equals("17:00")){
                                meriendaViernes.setText(dosis);
                            }
                            if(momento.equals("20:00")){
                                cenaViernes.setText(dosis);
                            }
                            if(momento.equals("22:00")){
                                resoponViernes.setText(dosis);
                            }
                            break;
                        case 6:
                            //Sabado
                            if(momento.equals("08:00")){
                                desayunoSabado.setText(dosis);
                            }
                            if(momento.equals("13:00")){
                                comidaSabado.setText(dosis);
                            }
                            if(momento.equals("17:00")){
                                meriendaSabado.setText(dosis);
                            }
                            if(momento.equals("20:00")){
                                cenaSabado.setText(dosis);
                            }
                            if(momento.equals("22:00")){
                                resoponSabado.setText(dosis);
                            }
                            break;
                        case 7:
                            //Domingo
                            if(momento.equals("08:00")){
                                desayunoDomingo.setText(dosis);
                            }
                            if(momento.equals("13:00")){
                                comidaDomingo.setText(dosis);
                            }
                            if(momento.equals("17:00")){
                                meriendaDomingo.setText(dosis);
                            }
                            if(momento.equals("20:00")){
                                cenaDomingo.setText(dosis);
                            }
                            if(momento.equals("22:00")){
                                resoponDomingo.setText(dosis);
                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                // A parse error ends the loop at the offending entry. Cells filled from earlier
                // entries keep their new text, and the rest keep the layout's.
                e.printStackTrace();
            }
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(plan_semanal.this);
            pDialog.setMessage("Cargando...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the back key cannot dismiss the dialog while the request runs;
            // only the task's end or onDestroy closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Requesting the weekly plan from the web service
         * */
        @Override
        protected String doInBackground(String... args) {
            // Runs on the worker thread. The args given to execute are ignored, and the null
            // return reaches onPostExecute as file_url unused, because the body is handed over
            // through respuesta_webservice.
            respuesta_webservice = enviarPeticion(medicamento_seleccionado.ID(), medicamento_seleccionado.TipoDePlan());
            return null;
        }

        /**
         * After completing background task fill the plan and dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // Fills the grid before dismissing, so the dialog stays up until every cell is
            // written.
            // A failed request is told to the user, rather than shown as a plan without doses.
            if (respuesta_webservice == null)
                Toast.makeText(getApplicationContext(), R.string.sin_conexion_servidor, Toast.LENGTH_LONG).show();
            else
                leerJSON(respuesta_webservice);
            // dismiss the dialog after reading the plan
            pDialog.dismiss();
        }
    }
}
