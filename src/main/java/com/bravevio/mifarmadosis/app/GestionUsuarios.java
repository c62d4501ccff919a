package com.bravevio.mifarmadosis.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Clase que gestiona la base de datos de SQLite de la app (usuarios y plan diario)
 */

public class GestionUsuarios {

    /**
     * One writable database is opened in the constructor and shared by every method; each cursor
     * from rawQuery is closed once read.
     */
    private GestionBaseDatos Conexion;
    private SQLiteDatabase db;
    /**
     * Shared between the checking thread and the caller of hayConexionAInternet; it is reset to
     * false after every read.
     */
    private static Boolean estado;


    /** PRE: -
     *  POST: Devuelve el primer usuario de SQLite que tenga el auto-login activo, y si no lo devuelve en NULL.
     *
    */
    public usuario ComprobarUsuariosConLoginAutomatico() {
        Cursor c;
        usuario usr_actual = null;

        // Only the first matching row is read, so if several rows have 'SI' the others are
        // ignored.
        c = db.rawQuery("SELECT * FROM usuarios WHERE recordar_sesion = 'SI'", null);
        if (c.moveToFirst()) {
            usr_actual = new usuario();
            Log.d("ComprobarUSUARIOS CON LOGIN AUTO", c.getString(c.getColumnIndex("nombre")));
            usr_actual.Nombre(c.getString(c.getColumnIndex("nombre")));
            usr_actual.Apellidos(c.getString(c.getColumnIndex("apellidos")));
            usr_actual.Alergias(c.getString(c.getColumnIndex("alergias")));
            usr_actual.Sexo(c.getString(c.getColumnIndex("sexo")));
            usr_actual.FechaNacimiento(c.getString(c.getColumnIndex("fechanacimiento")));
            usr_actual.Mail(c.getString(c.getColumnIndex("mail")));
            usr_actual.Notas(c.getString(c.getColumnIndex("notas")));
            usr_actual.Telefono(c.getString(c.getColumnIndex("telefono")));
            usr_actual.DNI(c.getString(c.getColumnIndex("dni")));
            usr_actual.SeguridadSocial(c.getString(c.getColumnIndex("seguridadsocial")));
            usr_actual.CerrarLaSesion(c.getString(c.getColumnIndex("recordar_sesion")));
            usr_actual.IdPaciente(c.getString(c.getColumnIndex("id_paciente")));
            usr_actual.VistoElContrato(c.getString(c.getColumnIndex("contrato_visto")));
        }
        c.close();

        return usr_actual;

    }

    /** PRE: -
     *  POST: Devuelve el usuario con último acceso en la base de datos
     *
     */
    public usuario UsuarioConUltimoAcceso() {
        Cursor c;
        usuario usr_actual = null;

        // Dates are stored as "yyyy/MM/dd HH:mm:ss" text, so MAX on the strings gives the latest
        // access. Ties return the first row.
        c = db.rawQuery("SELECT * FROM usuarios WHERE ultimo_acceso = (SELECT MAX(ultimo_acceso) FROM usuarios)", null);
        if (c.moveToFirst()) {
            usr_actual = new usuario();
            Log.d("ComprobarUSUARIOS CON LOGIN AUTO", c.getString(c.getColumnIndex("nombre")));
            usr_actual.Nombre(c.getString(c.getColumnIndex("nombre")));
            usr_actual.Apellidos(c.getString(c.getColumnIndex("apellidos")));
            usr_actual.Alergias(c.getString(c.getColumnIndex("alergias")));
            usr_actual.Sexo(c.getString(c.getColumnIndex("sexo")));
            usr_actual.FechaNacimiento(c.getString(c.getColumnIndex("fechanacimiento")));
            usr_actual.Mail(c.getString(c.getColumnIndex("mail")));
            usr_actual.Notas(c.getString(c.getColumnIndex("notas")));
            usr_actual.Telefono(c.getString(c.getColumnIndex("telefono")));
            usr_actual.DNI(c.getString(c.getColumnIndex("dni")));
            usr_actual.SeguridadSocial(c.getString(c.getColumnIndex("seguridadsocial")));
            usr_actual.CerrarLaSesion(c.getString(c.getColumnIndex("recordar_sesion")));
            usr_actual.IdPaciente(c.getString(c.getColumnIndex("id_paciente")));
            usr_actual.VistoElContrato(c.getString(c.getColumnIndex("contrato_visto")));
        }
        c.close();

        return usr_actual;

    }

    /** PRE: -
     *  POST: Desactiva el autologin del usuario que se pasa como argumento, tanto en la clase como en la base de datos
     *
     */
    public usuario DesactivarAutoLogin(usuario usr) {

        db.execSQL("UPDATE usuarios SET recordar_sesion = 'NO' WHERE id_paciente = ?", new Object[]{String.valueOf(usr.IdPaciente())});
        usr.CerrarLaSesion("NO");

        return usr;
    }


    /** PRE: -
     *  POST: Desactiva el autologin de todos los usuarios y lo activa para el usuario que se pasa como argumento, tanto en la clase como en la base de datos.
     *
     */
    public usuario ActivarAutoLogin(usuario usr) {

        // Clearing every row first keeps at most one user with auto-login set to 'SI'.
        db.execSQL("UPDATE usuarios SET recordar_sesion = 'NO'");
        db.execSQL("UPDATE usuarios SET recordar_sesion = 'SI' WHERE id_paciente = ?", new Object[]{String.valueOf(usr.IdPaciente())});
        usr.CerrarLaSesion("SI");
        return usr;

    }

    /** PRE: -
     *  POST: Busca si existe un usuario con el mismo IdPaciente que el que se pasa como argumento
     *
     */
    public String ComprobarUsuario(usuario usr) {
        boolean existe = false;
        Cursor c = db.rawQuery("SELECT * FROM usuarios WHERE id_paciente = ?", new String[]{String.valueOf(usr.IdPaciente())});


        if (c.moveToFirst()) {
            existe = true;
        } else {
            existe = false;
        }
        c.close();

        // The result is a String, "true" or "false", not a boolean; callers must compare text.
        return existe ? "true" : "false";
    }




    /** PRE: -
     *  POST: Cambia en usuario el campo "visto contrato" a Sí
     *
     */
    public usuario ModificarUsuarioConformeHaLeidoElContrato(usuario usr) {

        db.execSQL("UPDATE usuarios SET contrato_visto = 'SI' WHERE id_paciente = ?", new Object[]{String.valueOf(usr.IdPaciente())});
        usr.VistoElContrato("SI");

        return usr;

    }

    /** PRE: Un usuario con solo el idpaciente diferente de null
     *  POST: un usuario cargado de la base de datos con autologin y si ha visto el contrato
     *
     */
    public usuario CargarExtras(usuario usr) {

        // If no row matches, the usuario is returned unchanged.
        Cursor c = db.rawQuery("SELECT recordar_sesion, contrato_visto FROM usuarios WHERE id_paciente = ?", new String[]{String.valueOf(usr.IdPaciente())});

        if(c.moveToFirst()){
            usr.CerrarLaSesion(c.getString(c.getColumnIndex("recordar_sesion")));
            usr.VistoElContrato(c.getString(c.getColumnIndex("contrato_visto")));
        }
        c.close();

        return usr;

    }

    /** PRE: -
     *  POST: Introduce un usuario en la base de datos con autologin y que no ha leído/visto el contrato
     *
     */
    public usuario InsertarUsuarioEnBaseDatosConAutologinSinContrato(usuario usr) {
        // Keeps the rule of a single auto-login user before the new row is added with 'SI'.
        db.execSQL("UPDATE usuarios SET recordar_sesion = 'NO'"); //Borramos los autologins anteriores
        // Column order is positional: eleven values, then 'NO' for contract seen, 'SI' for
        // auto-login and NULL for last access. String.valueOf stores a null field as the text
        // "null".
        db.execSQL("INSERT INTO usuarios VALUES(?,?,?,?,?,?,?,?,?,?,?,'NO','SI', NULL)", new Object[]{String.valueOf(usr.Nombre()), String.valueOf(usr.Apellidos()), String.valueOf(usr.Alergias()), String.valueOf(usr.Sexo()), String.valueOf(usr.Mail()), String.valueOf(usr.Telefono()), String.valueOf(usr.DNI()), String.valueOf(usr.FechaNacimiento()), String.valueOf(usr.SeguridadSocial()), String.valueOf(usr.Notas()), String.valueOf(usr.IdPaciente())});
        usr.CerrarLaSesion("SI");
        return usr;
    }

    /** PRE: -
     *  POST: Introduce un usuario en la base de datos sin contrato y sin autologin
     *
     */
    public usuario InsertarUsuarioEnBaseDatosSinAutologinSinContrato(usuario usr) {
        // Same positional order as the auto-login insert, with 'NO' in both flag columns.
        db.execSQL("INSERT INTO usuarios VALUES(?,?,?,?,?,?,?,?,?,?,?,'NO','NO', NULL)", new Object[]{String.valueOf(usr.Nombre()), String.valueOf(usr.Apellidos()), String.valueOf(usr.Alergias()), String.valueOf(usr.Sexo()), String.valueOf(usr.Mail()), String.valueOf(usr.Telefono()), String.valueOf(usr.DNI()), String.valueOf(usr.FechaNacimiento()), String.valueOf(usr.SeguridadSocial()), String.valueOf(usr.Notas()), String.valueOf(usr.IdPaciente())});
        usr.CerrarLaSesion("NO");
        usr.VistoElContrato("NO");
        return usr;
    }

    /** PRE: -
     *  POST: Actualiza el último acceso de un usuario en la base de datos
     *
     */
    public void ActualizarUltimoAcceso(usuario usr) {
        // Format with year first, as in "2024/03/05 14:30:00", so that UsuarioConUltimoAcceso can
        // order this text with MAX.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        //get current date time with Date()
        Date date = new Date();

        db.execSQL("UPDATE usuarios SET ultimo_acceso = ? WHERE id_paciente = ?", new Object[]{dateFormat.format(date), String.valueOf(usr.IdPaciente())});
    }

    /** PRE: -
     *  POST: Coge la fecha en un string en vez de un date
     *
     */
    public static String cogerFecha() {
        // Returns a compact date that sorts correctly as text, e.g. "20240305".
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        //get current date time with Date()
        Date date = new Date();

        return dateFormat.format(date);
    }


    /**
     * Returns a 24-hour time such as "14:30", the form used for plan diario hours.
     */
    public static String cogerHora() {
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        //get current date time with Date()
        Date date = new Date();

        return dateFormat.format(date);
    }



    /** PRE: -
     *  POST: Método interno para comprobar si hay conexión a internet o no.
     *
     */
    private static Boolean hayInternet (Context context) {

        try {
            //try to connect if only there is a network available
            if (estaDisponibleLaRed(context)) {
                HttpURLConnection urlc;
                //connect to a web page and see if the connection works
                    urlc = (HttpURLConnection) (new URL("https://www.pastillero.example").openConnection());
                    urlc.setRequestProperty("User-Agent", "Test");
                    urlc.setRequestProperty("Connection", "close");
                    // Only the connect step has a timeout; reaching connect() without an exception
                    // counts as being online, and no response code is read before disconnecting.
                    urlc.setConnectTimeout(1500);
                    urlc.connect();
                    urlc.disconnect();

                return true;
            } else {
                Log.d("CONEXIÓN A INTERNET","No network available!");
            }
        } catch(IOException e) {
            Log.e("CONEXIÓN A INTERNET", "Error checking internet connection", e);
        }
        return false;
    }

    /** PRE: -
     *  POST: Introduce una hora en el plan diario
     *
     */
    public void InsertarHoraEnPlanDiario(String hora, String fecha) {
        db.execSQL("INSERT INTO plandiario VALUES(?, ?)", new Object[]{String.valueOf(hora), String.valueOf(fecha)});
    }

    /**
     * Deletes every row of the daily plan, for every date.
     */
    public void LimpiarPlanDiario() { db.execSQL("DELETE FROM plandiario"); }
    /** PRE: -
     *  POST: Comprueba si una hora está en el plan diario, si está devuelve true, si no false.
     *
     * */

    public Boolean ComprobarHoraEnPlanDiario(String hora, String fecha) {

        // A match needs both the hour and the date to be equal as text, so both must use the same
        // format they were inserted with.
        Cursor c = db.rawQuery("SELECT * FROM plandiario WHERE hora = ? AND fecha = ?", new String[]{String.valueOf(hora), String.valueOf(fecha)});

        if (c.moveToFirst()) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    /** PRE: un contexto
     *  POST: Crea e inicia un nuevo hilo que chequeará si hay conexión a internet o no.
     *
     * */
    public synchronized static Boolean hayConexionAInternet(final Context context) {

        // The network check runs on its own thread because network calls are not allowed on the
        // main thread; join() still blocks the caller until it ends.
        Thread t1 = new Thread(new Runnable() {
            public void run() {
            estado = hayInternet(context);
            }

        });

        t1.start();
        try {
            t1.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If the thread is interrupted before it sets the field, the value read here is whatever
        // was left from before, false after the first call.
        Boolean estado_actual = estado;
        estado = false; //La volvemos a false para la siguiente comprobación

        return estado_actual;
    }


    /** PRE: -
     *  POST: Comprueba si el dispositivo tiene conexión a la red o no.
     *
     */
    private static Boolean estaDisponibleLaRed(Context context) {
        Boolean r = false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls getActiveNetworkInfo three times; a network must exist, be available and be
        // connected for this to return true.
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) r = true;

        return r;
    }

    public void EliminarUsuarios() {
        db.execSQL("DELETE from usuarios");
    }

    public GestionUsuarios(Context mContext) {
        // Database "credenciales" with schema version 9; changing the version starts
        // GestionBaseDatos's upgrade path.
        Conexion = new GestionBaseDatos(mContext, "credenciales", null, 9);
        db = Conexion.getWritableDatabase();
    }
}
