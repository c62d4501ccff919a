/*
 * Signs a patient in, either automatically from a locally stored user or by checking the mail and
 * password with a web service. When the device is online, onCreate asks GestionUsuarios for a user
 * with automatic login and may go straight to MainMenu or VerContrato; otherwise the form gets an
 * empty usuario. The login button runs a background task that posts the credentials and decrypts
 * the reply. Its onPostExecute fills usr from the JSON, merges local data and routes by the
 * server's verdict, the remember-session box and whether the user is already stored. The task and
 * the activity share usr, Gestion, pDialog and mcrypt.
 */
package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class login extends Activity {
    private MCrypt mcrypt;
    private EditText txtMail;
    private EditText txtPassword;
    private ImageButton btnAyuda;
    private Button btnLogin;
    private CheckBox chkRecordarSesion;
    /**
     * Created first in onCreate, since both automatic login and the task's onPostExecute depend on
     * it.
     */
    private GestionUsuarios Gestion;

    /**
     * Holds either the stored auto-login user or a fresh usuario after onCreate; leerJSON then
     * overwrites its fields with the server's data.
     */
    private usuario usr;

    private ProgressDialog pDialog;

    private void ConfigurarListeners()
    {
        btnAyuda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_CALL places the call at once rather than opening the dialer, which
                // requires the call-phone permission.
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:(+34)900 000 000"));
                startActivity(i);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new task is made on each click because an AsyncTask instance can be executed
                // only once.
                user_verify hilo = new user_verify();
                String mail = txtMail.getText().toString();
                String password = txtPassword.getText().toString();
                // matches("") is true only for an empty string, so input made only of spaces still
                // goes to the server.
                if (mail.matches("") || password.matches("")) {
                    Toast.makeText(getApplicationContext(), "Error, los campos están vacios.", Toast.LENGTH_LONG).show();
                } else {
                    if (GestionUsuarios.hayConexionAInternet(getApplicationContext())) {
                        hilo.execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "No hay internet para acceder a la aplicación.", Toast.LENGTH_LONG).show();
                    }
                }

            }

        });


    }

    /**
     * Routes a stored auto-login user by two flags compared with "SI". A stored user whose
     * CerrarLaSesion is anything else stays on the form, with usr still holding that stored user.
     */
    private void ComprobarUsuariosBaseDatos()
    {
            usr = Gestion.ComprobarUsuariosConLoginAutomatico(); //Devuelve el usuario si tiene login automatico
            if(usr != null) //true si existen usuarios con login y sesión autmatica
            {
                if(usr.CerrarLaSesion().equals("SI")) {//Si no ha hecho el "logout" expreso del usuario...
                    if (usr.VistoElContrato().equals("SI")) //...y ha visto todo el contrato, salta directamente via login automática.
                    {
                        Intent i = new Intent(this, MainMenu.class);
                        i.putExtra("usuario", usr);
                        startActivity(i);
                        // finish() does not end onCreate, so the view lookups and listeners there
                        // still run before the screen closes.
                        finish();
                    } else //SI NO, se envía a VerContrato
                    {
                        Intent i = new Intent(this, VerContrato.class);
                        i.putExtra("usuario", usr);
                        startActivity(i);
                        finish();
                    }
                }
            }
            else
            {
                usr = new usuario();
            }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Gestion = new GestionUsuarios(this.getApplicationContext()); //Instanciar la gestión de la base de datos interna.

        // Automatic login is tried only when online; offline, the form starts with an empty user.
        if(GestionUsuarios.hayConexionAInternet(this.getApplicationContext())) {//SI HAY INTERNET.... Me compruebas los usuarios que tiene el login activado? Si alguien lo tiene activado entrar directamente.
            ComprobarUsuariosBaseDatos();
        }
        else
        {
             usr = new usuario();
             Toast.makeText(getApplicationContext(), "No hay internet para acceder a la aplicación", Toast.LENGTH_LONG).show();
        }

        txtMail = (EditText) findViewById(R.id.txtMail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnAyuda = (ImageButton) findViewById(R.id.btnInfo);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        chkRecordarSesion = (CheckBox) findViewById(R.id.chkRecordarSesion);

        ConfigurarListeners();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog closes with the screen, so its window does not outlive it and a late
        // dismiss has nothing left to do.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }


    /**
     * Its fields split the reply into two stages: respuesta holds the decrypted body and
     * respuesta_webservice the verdict read from it.
     */
    class user_verify extends AsyncTask<String,String,String>{
        private String url_verificar_usuario = "https://mediplan.example/webservice/user_verification.php";
        public String respuesta_webservice;
        public String respuesta;

        /**
         * Expects an array of single-key objects: position 0 holds the verdict and positions 1 to
         * 11 the profile fields, which are copied into usr in order. A missing field throws, and
         * the setters already run stay applied, but texto remains "". For example, a reply holding
         * only [{"respuesta":"FALSE"}] fails at position 1 and returns "", and onPostExecute then
         * shows the wrong-login message because respuesta is not empty.
         */
        public String leerJSON(String response)
        {
            JSONArray datosServidor;

            String texto = "";

            try {

                datosServidor = new JSONArray(response);
                usr.Nombre(datosServidor.getJSONObject(1).getString("nombre"));
                usr.Apellidos(datosServidor.getJSONObject(2).getString("apellidos"));
                usr.Alergias(datosServidor.getJSONObject(3).getString("alergias"));
                usr.Sexo(datosServidor.getJSONObject(4).getString("sexo"));
                usr.Mail(datosServidor.getJSONObject(5).getString("mail"));
                usr.Telefono(datosServidor.getJSONObject(6).getString("telefono"));
                usr.DNI(datosServidor.getJSONObject(7).getString("DNI"));
                usr.FechaNacimiento(datosServidor.getJSONObject(8).getString("FechaNacimiento"));
                usr.SeguridadSocial(datosServidor.getJSONObject(9).getString("SeguridadSocial"));
                usr.Notas(datosServidor.getJSONObject(10).getString("Notas"));
                usr.IdPaciente(datosServidor.getJSONObject(11).getString("id_paciente"));

                // The verdict is read last, so it is returned only when all eleven profile fields
                // parsed.
                texto = datosServidor.getJSONObject(0).getString("respuesta"); //DEVUELVE VERDADERO O FALSO DEL LOGIN

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return texto;
        }
        //ENVIAR USUARIO Y CONTRASEÑA
        public String enviarPeticion(String username, String password)
        {
            HttpClient httpClient=new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost=new HttpPost(url_verificar_usuario);
            // Starting from "" means a failed request returns an empty string here; if decryption
            // then throws, respuesta stays empty and onPostExecute shows the connection message.
            String resultado="";

            try {
                //RECOGEMOS USUARIO Y CONTRASEÑA Y LO ENVIAMOS AL WEBSERVICE
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);

                params.add(new BasicNameValuePair("username",username));
                params.add(new BasicNameValuePair("password",password));
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpClient.execute(httpPost, localContext);
                HttpEntity entity = response.getEntity();
                resultado = EntityUtils.toString(entity, HTTP.UTF_8);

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

            pDialog=new ProgressDialog(login.this);
            pDialog.setMessage("Verificando...");
            pDialog.setIcon(R.drawable.ic_launcher);
            pDialog.setTitle("Acceso a MediPlan");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);

            pDialog.show();
        }

        protected String doInBackground(String... params){

            // The credentials are read from the fields when the task runs, not when the button was
            // pressed.
            respuesta = enviarPeticion(txtMail.getText().toString(), txtPassword.getText().toString());

            mcrypt = new MCrypt();
            try {
                // On any exception respuesta keeps the undecrypted reply.
                respuesta = new String(mcrypt.decrypt(respuesta));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            //1º CARGAR LOS DATOS EN EL USUARIO OBJETO
            //2º ESCRIBIR EN LOCAL

            respuesta_webservice = leerJSON(respuesta);
            // Runs before the verdict is checked, so it also runs on a failed login.
            usr = Gestion.CargarExtras(usr);

            // Dismissed before any navigation or toast, so the dialog never stays over the next
            // screen.
            pDialog.dismiss();

            // Only the exact text "TRUE" counts as success; anything else, including "" from a
            // parse failure, falls to the error branch.
            if (respuesta_webservice.equals("TRUE")) {
                if (chkRecordarSesion.isChecked()) {

                    Log.d("COMPROBAR USUARIO",Gestion.ComprobarUsuario(usr));
                    // ComprobarUsuario reports existence as a string compared with "true"; it is
                    // called once for the log line and again here.
                    if (Gestion.ComprobarUsuario(usr).equals("true")) { //SI EXISTE USUARIO EN LA BASE DE DATOS
                        // ActivarAutoLogin returns the user with the flag set, and that returned
                        // object replaces usr before it is passed on.
                        usr = Gestion.ActivarAutoLogin(usr);

                        if (usr.VistoElContrato().equals("SI")) {
                            Intent i = new Intent(login.this, MainMenu.class);
                            i.putExtra("usuario", usr);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(login.this, VerContrato.class);
                            i.putExtra("usuario", usr);
                            startActivity(i);
                            finish();
                        }
                    }
                    else //INSERTAR USUARIO EN BASE DATOS
                    {
                        // A newly stored user has no contract on record yet, so this branch always
                        // goes to VerContrato.
                        usr = Gestion.InsertarUsuarioEnBaseDatosConAutologinSinContrato(usr);
                        Intent i = new Intent(login.this, VerContrato.class);
                        i.putExtra("usuario", usr);
                        startActivity(i);
                        finish();
                    }
                }//CHECK "RECORDAR SESION" VERDADERO

                else //NO ACTIVAR AUTO LOGIN
                {
                    Log.d("SI NO HAN MARCADO EL CHECK, USUARIO EXISTE?", Gestion.ComprobarUsuario(usr));
                    // A user already known locally goes to MainMenu only once the contract is
                    // seen (CargarExtras read that flag from the local database), else to
                    // VerContrato, as in the branch above.
                    if (Gestion.ComprobarUsuario(usr).equals("true")) {//SI EXISTE USUARIO EN LA BASE DE DATOS
                        Intent i = new Intent(login.this, usr.VistoElContrato().equals("SI") ? MainMenu.class : VerContrato.class);
                        i.putExtra("usuario", usr);
                        startActivity(i);
                        finish();
                    } else //INSERTAR USUARIO EN BASE DATOS
                    {
                        // Same as the remember-session case, but the user is stored without
                        // automatic login, so the next launch shows the form.
                        usr = Gestion.InsertarUsuarioEnBaseDatosSinAutologinSinContrato(usr);
                        Intent i = new Intent(login.this, VerContrato.class);
                        i.putExtra("usuario", usr);
                        startActivity(i);
                        finish();

                    }
                }
            }//LOGIN CORRECTO (2) SI FALSO MUESTRO ERROR.
            else {

                // An empty reply means the request failed, which is not a wrong mail or password.
                if (respuesta.isEmpty())
                    Toast.makeText(getApplicationContext(), R.string.sin_conexion_servidor, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getApplicationContext(), "Login incorrecto, verifique los campos o pulse el botón de ayuda.", Toast.LENGTH_LONG).show();
            }
        }

    }
}
