/*
 * Detail screen for one medicine that opens one of two web documents, chosen by the button
 * pressed. onCreate shows the name from the intent and keeps the med_code extra. Each button
 * stores its choice in requestMode and starts a new ViewMedInfo task. The task posts the code to
 * the web service in the background and decrypts the reply into respuesta. Back on the UI thread,
 * it reads the JSON object, picks url_ficha or url_prospecto by requestMode and hands that link to
 * an ACTION_VIEW intent. requestMode is read only when the reply arrives, not when the task
 * starts.
 */
package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONObject;
import org.json.JSONTokener;

public class MedsDetailView extends Activity {

    private String requestMode;
    private TextView drugName;
    private Button btnFicha;
    private Button btnProspecto;
    private ImageButton btnBack;

    private String drugCode;


    class ViewMedInfo extends AsyncTask<String, String, String> {

        private final String url_documentos_medicamento = "https://dosing-service.example/webservice/get_pattent_number.php";
        private MCrypt mcrypt;
        private ProgressDialog pDialog;
        /**
         * Decrypted reply text, written in the background and read in onPostExecute; it stays null
         * when the request or the decryption fails. AsyncTask makes values written in
         * doInBackground visible to onPostExecute.
         */
        public String respuesta;

        /**
         * Posts med_id and returns the raw body, or "" when a request exception is caught. The
         * decrypted form goes to respuesta, and only that is used by onPostExecute.
         */
        private String enviarPeticion() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(url_documentos_medicamento);
            String resultado = "";

            //===============PARAMETROS A ENVIAR==============
            try {
                List<NameValuePair> parametros = new ArrayList<NameValuePair>();
                // drugCode comes from the med_code extra and must be non-null; surrounding spaces
                // are trimmed before sending.
                parametros.add(new BasicNameValuePair("med_id", drugCode.trim()));
                httpPost.setEntity(new UrlEncodedFormEntity(parametros));

                //===============EJECUTAR PETICION====================
                HttpResponse response = httpClient.execute(httpPost, localContext);
                HttpEntity entity = response.getEntity();

                //================OBTENER Y DESENCRIPTAR RESPUESTA===============
                resultado = EntityUtils.toString(entity, "UTF-8");
                //DESENCRIPTAR RESPUESTA
                mcrypt = new MCrypt();
                // This has its own try, so a decryption failure leaves respuesta null while the
                // raw body is still returned.
                try {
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
            return resultado;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MedsDetailView.this);
            pDialog.setMessage("Cargando ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            return enviarPeticion();
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Dismissed first, so the dialog closes whether or not the reply can be used.
            pDialog.dismiss();

            try {
                //INICIALIZAR OBJETO JSONObject
                JSONObject json = (JSONObject) new JSONTokener(respuesta).nextValue();
                String link = "";

                // requestMode is set by the clicked button just before execute. Any other value
                // leaves link empty, so nothing opens and no message shows.
                switch (requestMode) {
                    case "ficha":
                        // A missing key makes get throw, which ends in the message below.
                        link = json.get("url_ficha").toString();
                        break;
                    case "prospecto":
                        link = json.get("url_prospecto").toString();
                        break;
                }

                // An empty string from the service for the chosen key also opens nothing, without
                // a message.
                if (!link.equals("")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // With the text/html type, the system offers apps that view web pages for this
                    // link.
                    browserIntent.setDataAndType(Uri.parse(link), "text/html");
                    startActivity(browserIntent);
                }
            } catch (Exception e) {
                e.getMessage();
                // No reply, one that can't be read, or a link that nothing opens: the user is told.
                Toast.makeText(getApplicationContext(), "No se ha podido abrir el documento.", Toast.LENGTH_LONG).show();
            }


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meds_detail_view);

        drugName = (TextView) findViewById(R.id.drug_name);
        btnFicha = (Button) findViewById(R.id.btnFicha);
        btnProspecto = (Button) findViewById(R.id.btnProspecto);
        btnBack = (ImageButton) findViewById(R.id.btnBack);

        Intent i = getIntent();
        // --- get med_code
        drugCode = i.getStringExtra("med_code");
        // --- get med_name
        String lblDrugName = i.getStringExtra("med_name");

        // add label:
        drugName.setText(lblDrugName);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnFicha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMode = "ficha";
                // A fresh task is created each time, because an AsyncTask instance runs only once.
                // The non-cancelable dialog holds back further taps while the task runs.
                new ViewMedInfo().execute();
            }


        });

        btnProspecto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMode = "prospecto";
                new ViewMedInfo().execute();
            }


        });
    }

}
