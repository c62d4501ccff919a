package com.bravevio.mifarmadosis.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Clase que crea la base de datos de SQLite de la app (usuarios y plan diario)
 */
public class GestionBaseDatos extends SQLiteOpenHelper {

    /**
     * Column order matters: GestionUsuarios inserts with positional VALUES in this order.
     */
    private String sqlCrearUsuarios = "CREATE TABLE usuarios (nombre TEXT, apellidos TEXT, alergias TEXT, sexo TEXT, mail TEXT, telefono TEXT, dni TEXT, fechanacimiento TEXT, seguridadsocial TEXT, notas TEXT, id_paciente TEXT, contrato_visto TEXT, recordar_sesion TEXT, ultimo_acceso TEXT)";
    /**
     * Hour and date are stored as text; the tests use hours like 09:30 and dates as yyyyMMdd, such
     * as 20000101.
     */
    private String sqlCrearPlanDiario = "CREATE TABLE plandiario (hora TEXT, fecha TEXT)";

    public GestionBaseDatos(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCrearUsuarios);
        db.execSQL(sqlCrearPlanDiario);
    }

    /** PRE: -
     *  POST: Borra las tablas de la versión anterior y las crea de nuevo.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
        // Any version change drops both tables. Stored users, with their autologin and contract
        // flags, and the daily plan are lost.
        db.execSQL("DROP TABLE IF EXISTS usuarios");
        db.execSQL("DROP TABLE IF EXISTS plandiario");
        // Recreates both tables with the current columns. The order must match what the positional
        // inserts expect.
        onCreate(db);
    }
}
