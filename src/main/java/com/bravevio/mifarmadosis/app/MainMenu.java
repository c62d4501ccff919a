/*
 * Main menu shown after login that greets the user by name, opens each feature screen with the
 * same usuario extra it received, and schedules repeating alarms for Servicio2. onCreate reads the
 * usuario from the intent before anything else, because the greeting and the buttons' intents both
 * need it, and then wires the buttons through Listeners. When the menu is started with both hora
 * and fecha extras, it also opens TomasPorDia at once. Two repeating alarms are set: one starts
 * Servicio2 with opcion "minuto" each minute, and the other sends opcion "hora" and the user every
 * three hours. Both first fire about a minute after the menu is created.
 */
package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

public class MainMenu extends Activity {
    private Button btnMisdatos;
    private TextView txtNombre;
    private Button btnPosologia;
    private Button btnIncompatibilidades;
    private Button btnMedicacion;
    private Button btnVerPosologia;
    private ImageButton btnCerrarSesion;
    private GestionUsuarios gestionUsuarios;

    private usuario usr;

    /**
     * Sets each button's click handler from the button fields, so it must run after onCreate has
     * found the views. Every feature screen except the medicine search gets the usuario in its
     * intent under the key "usuario".
     */
    private void Listeners() {
        btnCerrarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Auto-login is turned off for this user before the login screen opens, and finish
                // removes the menu, so Back from login does not return to it.
                GestionUsuarios Gestion = new GestionUsuarios(getApplicationContext());
                Gestion.DesactivarAutoLogin(usr);
                Intent i = new Intent(MainMenu.this, login.class);
                startActivity(i);
                finish();
            }

        });

        //================ BOTON PARA IR A "MISDATOS" =========
        btnMisdatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainMenu.this, MisDatos.class);
                i.putExtra("usuario", usr);
                startActivity(i);
            }
        });

        //================ BOTON PARA IR A "POSOLOGIA" =========
        btnPosologia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainMenu.this, Posologia.class);
                i.putExtra("usuario", usr);
                startActivity(i);
            }
        });

        //================ BOTON PARA IR A "verPosologia" (toda mi medicación) =========
        btnVerPosologia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainMenu.this, verPosologia.class);
                i.putExtra("usuario", usr);
                startActivity(i);
            }
        });

        //================ BOTON PARA IR A "Base de Datos Farmacologica" =========
        btnMedicacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent searchActivity = new Intent(MainMenu.this,
                        SearchMedsActivity.class);
                startActivity(searchActivity);
            }

        });

        //================ BOTON PARA IR A "Incompatibilidades" =========
        btnIncompatibilidades.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MainMenu.this, Incompatibilidades.class);
                i.putExtra("usuario", usr);
                startActivity(i);

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean resultado = true;

        // Only the first press of Back is taken here: the task moves to the background and the
        // menu stays alive instead of finishing. Held-key repeats and all other keys go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            moveTaskToBack(true);
        } else {
            resultado = super.onKeyDown(keyCode, event);
        }

        return resultado;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        gestionUsuarios = new GestionUsuarios(getApplicationContext());
        txtNombre = (TextView) findViewById(R.id.txtUsuario);

        btnPosologia = (Button) findViewById(R.id.btnPosologia);
        btnIncompatibilidades = (Button) findViewById(R.id.btnIncompatibilidades);
        btnMedicacion = (Button) findViewById(R.id.btnMedicacion);
        btnVerPosologia = (Button) findViewById(R.id.btnVerPosologia);

        btnMisdatos = (Button) findViewById(R.id.btnMisdatos);
        btnCerrarSesion = (ImageButton) findViewById(R.id.btnCerrarSession);

        Intent i = getIntent();
        // The usuario extra must be present, because the greeting line below dereferences it.
        usr = (usuario) i.getSerializableExtra("usuario");
        gestionUsuarios.ActualizarUltimoAcceso(usr);

        // TomasPorDia opens over the menu only when both extras are non-null; fecha is passed on
        // as the same object read here.
        if (i.getStringExtra("hora") != null && i.getStringExtra("fecha") != null) {
            Intent verNotificacion = new Intent(this, TomasPorDia.class);
            verNotificacion.putExtra("fecha", i.getSerializableExtra("fecha"));
            verNotificacion.putExtra("hora", i.getStringExtra("hora"));
            verNotificacion.putExtra("usuario", usr);
            startActivity(verNotificacion);
        }
        txtNombre.setText(usr.Nombre()+" "+usr.Apellidos());

        Listeners();


//======================AL INICIAR EL Activity LANZAMOS EL SERVICIO ==========================================
        Intent iM = new Intent(this, Servicio2.class);
        iM.putExtra("opcion", "minuto");
        // Request codes 0 and 1 keep the two PendingIntents apart, since both target Servicio2 and
        // intent extras do not count when Android matches PendingIntents. Setting a repeating
        // alarm with an equal PendingIntent replaces the old one, so each onCreate reschedules
        // instead of stacking alarms.
        PendingIntent pending = PendingIntent.getService(this, 0, iM, 0);
        AlarmManager alarma = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first firing is 60 seconds from now.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());
        time.add(Calendar.SECOND, 60);
        // 1000 * 60 = 60 000 ms between firings.
        long intervalo = 1000 * 60; //se repite cada minuto.

        if (alarma != null) {
            alarma.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), intervalo, pending);
        }
        Intent iM2 = new Intent(this, Servicio2.class);
        iM2.putExtra("opcion", "hora");
        iM2.putExtra("usuario", usr);
        // FLAG_UPDATE_CURRENT puts this usuario in the alarm's intent even when another user set it
        // on this phone before.
        PendingIntent pending2 = PendingIntent.getService(this, 1, iM2, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarma2 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar time2 = Calendar.getInstance();
        time2.setTimeInMillis(System.currentTimeMillis());
        time2.add(Calendar.SECOND, 60);
        // 1000 * 60 * 60 * 3 = 10 800 000 ms, which is three hours and well within int range.
        long intervalo2 = 1000 * 60 * 60*3; //se repite cada 3 horas.
        if (alarma2 != null) {
            alarma2.setRepeating(AlarmManager.RTC_WAKEUP, time2.getTimeInMillis(), intervalo2, pending2);

        }


    }



}
