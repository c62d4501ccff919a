/*
 * Covers the contract screen and the main menu. Accepting the contract stores it as seen and opens
 * the menu, while back returns to login. The menu shows the full name, schedules two alarms, opens
 * each section with the current user, signs out by clearing the remembered session, and when
 * started with hora and fecha forwards at once to TomasPorDia. MisDatos is checked to show the
 * user's fields.
 */
package com.bravevio.mifarmadosis.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends Pruebas {

    @Test
    public void aceptarElContratoLoMarcaVistoYAbreElMenu() {
        // The stored user hasn't seen the contract, so the screen loads the generic contract page
        // into its WebView.
        usuario usr = gestion().InsertarUsuarioEnBaseDatosSinAutologinSinContrato(ana());
        VerContrato pantalla = Robolectric.buildActivity(VerContrato.class, con(VerContrato.class, "usuario", usr)).setup().get();
        assertEquals("https://mediplan.example/contrato/index_generic1.html",
                shadowOf((WebView) pantalla.findViewById(R.id.webView)).getLastLoadedUrl());

        // Back from the contract goes to login, not to the menu, since the contract isn't accepted
        // yet.
        pantalla.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(login.class.getName(), siguiente(pantalla).getComponent().getClassName());

        pantalla.findViewById(R.id.btnAceptar).performClick();
        Intent menu = siguiente(pantalla);
        assertEquals(MainMenu.class.getName(), menu.getComponent().getClassName());
        // Accepting sets VistoElContrato to "SI" both on the user handed to the menu and on the
        // stored row, read back through CargarExtras.
        assertEquals("SI", ((usuario) menu.getSerializableExtra("usuario")).VistoElContrato());
        assertEquals("SI", gestion().CargarExtras(ana()).VistoElContrato());
    }

    @Test
    public void elMenuAbreCadaPantallaConElUsuarioYCierraLaSesion() {
        usuario usr = gestion().InsertarUsuarioEnBaseDatosConAutologinSinContrato(ana());
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, con(MainMenu.class, "usuario", usr)).setup().get();
        // Name and surnames are joined with one space.
        assertEquals("Ana García López", ((TextView) menu.findViewById(R.id.txtUsuario)).getText().toString());
        AlarmManager alarmas = (AlarmManager) menu.getSystemService(android.content.Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarmas).getScheduledAlarms().size());

        int[] botones = {R.id.btnMisdatos, R.id.btnPosologia, R.id.btnVerPosologia, R.id.btnIncompatibilidades};
        Class<?>[] pantallas = {MisDatos.class, Posologia.class, verPosologia.class, Incompatibilidades.class};
        // The two arrays are parallel: button i must open screen i, each carrying patient 1.
        for (int i = 0; i < botones.length; i++) {
            menu.findViewById(botones[i]).performClick();
            Intent abierta = siguiente(menu);
            assertEquals(pantallas[i].getName(), abierta.getComponent().getClassName());
            assertEquals("1", ((usuario) abierta.getSerializableExtra("usuario")).IdPaciente());
        }
        // The medicine search gets no user extra, so only its target class is checked.
        menu.findViewById(R.id.btnMedicacion).performClick();
        assertEquals(SearchMedsActivity.class.getName(), siguiente(menu).getComponent().getClassName());

        menu.findViewById(R.id.btnCerrarSession).performClick();
        assertEquals(login.class.getName(), siguiente(menu).getComponent().getClassName());
        // Signing out clears the remembered session, so no user is found for automatic login.
        assertNull(gestion().ComprobarUsuariosConLoginAutomatico());

        // Another patient opens the menu on this phone: the plan alarm now carries them.
        usuario luis = ana();
        luis.IdPaciente("2");
        Robolectric.buildActivity(MainMenu.class, con(MainMenu.class, "usuario", luis)).setup();
        // Opening the menu for another patient updates the alarm whose service intent has opcion
        // "hora"; findFirst picks that one among the scheduled alarms, and it must now carry
        // patient 2.
        Intent plan = shadowOf(alarmas).getScheduledAlarms().stream().map(alarma -> shadowOf(alarma.operation).getSavedIntent())
                .filter(servicio -> "hora".equals(servicio.getStringExtra("opcion"))).findFirst().get();
        assertEquals("2", ((usuario) plan.getSerializableExtra("usuario")).IdPaciente());
    }

    @Test
    public void conHoraYFechaElMenuSigueALasTomasDeEsaHora() {
        // These are the extras a dose notification sets; with them the menu forwards straight to
        // TomasPorDia with the time, the date and the user.
        Intent aviso = con(MainMenu.class, "usuario", ana()).putExtra("hora", "08:00").putExtra("fecha", "20261212");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, aviso).setup().get();
        Intent tomas = siguiente(menu);
        assertEquals(TomasPorDia.class.getName(), tomas.getComponent().getClassName());
        assertEquals("08:00", tomas.getStringExtra("hora"));
        assertEquals("20261212", tomas.getStringExtra("fecha"));
        assertEquals("Ana", ((usuario) tomas.getSerializableExtra("usuario")).Nombre());
    }

    @Test
    public void misDatosMuestraLosCamposDelUsuario() {
        MisDatos pantalla = Robolectric.buildActivity(MisDatos.class, con(MisDatos.class, "usuario", ana())).setup().get();
        // Parallel arrays of field ids and expected texts; ana() holds sex "2", which the screen
        // shows as "Mujer".
        int[] campos = {R.id.txtNombre, R.id.txtApellidos, R.id.txtSexo, R.id.txtDNI, R.id.txtNacimiento, R.id.txtNotas};
        String[] valores = {"Ana", "García López", "Mujer", "12345678Z", "12/03/1948", "Vive sola"};
        for (int i = 0; i < campos.length; i++) {
            assertEquals(valores[i], ((TextView) pantalla.findViewById(campos[i])).getText().toString());
        }
    }
}
