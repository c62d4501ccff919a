package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bravevio.mifarmadosis.app.Helpers.Utils;
import com.fasterxml.jackson.databind.JsonNode;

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

/**
 * Clase para la búsqueda de medicinas
 */
public class SearchMedsActivity extends Activity {

    private ImageButton btnSearch,btnBack;
    private EditText editSearch;
    private ListView medsListView;
    private MedsListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_meds);

        medsListView = findViewById(R.id.listview);
        editSearch = findViewById(R.id.search);
        btnSearch = findViewById(R.id.btnSearch);
        btnBack = findViewById(R.id.btnBack);

        //Listener - Evento - click en boton atrás
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Listener - Evento - click en el boton de buscar
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Si el contenido de la caja de texto no está vacía, hacemos la petición al sevidor
                if (!editSearch.getText().toString().isEmpty()) {
                    GetMedicines hilo = new GetMedicines();
                    hilo.execute();
                }

            }
        });

    }

    /**
     * Clase para realizar peticiones tipo POST al servidor
     */
    class GetMedicines extends AsyncTask<String, String, String> {

        /**
         * Search endpoint; the response body is encrypted and decoded with MCrypt.
         */
        private final String url_buscar_medicamentos = "https://www.dosage-app.example/webservice/meds_by_installation.php";

        private MCrypt mcrypt;
        private ProgressDialog pDialog;
        /**
         * Holds the decrypted response; it stays null if the request or decryption fails, and
         * onPostExecute reads it.
         */
        public String respuesta;

        /**
         * Metodo para hacer la peticion al servidor usando el texto de busqueda
         *
         * @return respuesta del servidor
         */
        private String enviarPeticion() {

            //Conexion con los protocolos http
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(url_buscar_medicamentos);

            String resultado = "";

            try {
                //Creamos una array para almacenar los parametros a enviar
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // The trimmed search text is sent as the "keysearch" form field.
                params.add(new BasicNameValuePair("keysearch", editSearch.getText().toString().trim()));

                //Seteo de entidades a url del web service
                httpPost.setEntity(new UrlEncodedFormEntity(params));

                //Peticion HTTP
                HttpResponse response = httpClient.execute(httpPost, localContext);
                resultado = EntityUtils.toString(response.getEntity(), "UTF-8");
                mcrypt = new MCrypt();

                //Descifrado de la respuesta recibida
                try {
                    // Decryption failure is only logged, leaving respuesta as it was.
                    respuesta = new String(mcrypt.decrypt(resultado));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The client is used once, so its connections are released here.
            httpClient.getConnectionManager().shutdown();
            // Returns the raw encrypted body, not the decrypted text; callers wanting the plain
            // text must read respuesta.
            return resultado;
        }

        /**
         * Antes de iniciar el hilo
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SearchMedsActivity.this);
            pDialog.setMessage("Cargando ...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Acciones a realizar en segundo plano
         */
        @Override
        protected String doInBackground(String... args) {

            return enviarPeticion();

        }

        /**
         * Despues de ejecutar el hilo
         */
        @Override
        protected void onPostExecute(String resultado) {

            try {

                //Creamos un array con las medicinas encontradas
                List<Medicine> lstMeds = new ArrayList<>();

                // Parses respuesta, not the resultado argument, because the argument is still
                // encrypted.
                JsonNode jsonMeds = Utils.deserializeObject(respuesta);

                //Para cada medicina encontrada, la almacenamos en un objeto Medicine
                for (int i = 0; i < jsonMeds.size(); i++) {

                    // toString() on a text node keeps the JSON quotes, so they are stripped here.
                    String medName = jsonMeds.get(i).get("nombre").toString().replace("\"", "");
                    String medCode = jsonMeds.get(i).get("codigo").toString().replace("\"", "");
                    lstMeds.add(new Medicine(medCode,medName));

                }

                //Establecemos el adaptador a la lista de medicinas del activity
                adapter = new MedsListViewAdapter(SearchMedsActivity.this, 0, lstMeds);
                medsListView.setAdapter(adapter);

            } catch (IOException | IllegalArgumentException e) {
                // IllegalArgumentException: no reply, so respuesta is still null.
                e.printStackTrace();
            }

            // Dismissed after both success and failure so the non-cancellable dialog never
            // stays open.
            pDialog.dismiss();
        }
    }

}
