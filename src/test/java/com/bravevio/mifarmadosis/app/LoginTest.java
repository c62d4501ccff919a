/*
 * Drives the login screen: each case fills the form, clicks, drains the main looper so the network
 * task's result arrives, then checks the toast, the next started activity and the local database
 * through GestionUsuarios. The cases cover empty fields, a wrong password, a first sign-in that
 * stores the patient and opens the contract, a remembered session that skips the form, and the
 * help button's call.
 */
package com.bravevio.mifarmadosis.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Pruebas {

    /**
     * Sets mail, password and the remember checkbox, then clicks; without esperar the assertions
     * would run before onPostExecute shows its toast or starts the next screen.
     */
    private static void entrar(login pantalla, String mail, String clave, boolean recordar) {
        ((EditText) pantalla.findViewById(R.id.txtMail)).setText(mail);
        ((EditText) pantalla.findViewById(R.id.txtPassword)).setText(clave);
        ((CheckBox) pantalla.findViewById(R.id.chkRecordarSesion)).setChecked(recordar);
        pantalla.findViewById(R.id.btnLogin).performClick();
        esperar();
    }

    @Test
    public void unPacienteNuevoEntraSeGuardaYVaAlContrato() {
        login pantalla = Robolectric.setupActivity(login.class);

        entrar(pantalla, "", "ana1234", false);
        assertEquals("Error, los campos están vacios.", ShadowToast.getTextOfLatestToast());

        // A wrong password shows the error toast and must start no activity, hence the assertNull
        // right after.
        entrar(pantalla, "ana@example.com", "otra", false);
        assertEquals("Login incorrecto, verifique los campos o pulse el botón de ayuda.", ShadowToast.getTextOfLatestToast());
        assertNull(siguiente(pantalla));

        entrar(pantalla, "ana@example.com", "ana1234", false);
        Intent contrato = siguiente(pantalla);
        assertEquals(VerContrato.class.getName(), contrato.getComponent().getClassName());
        usuario usr = (usuario) contrato.getSerializableExtra("usuario");
        assertEquals("Ana", usr.Nombre());
        assertEquals("Mujer", usr.Sexo());
        // ComprobarUsuario returning "true" shows the patient was stored, while with the box
        // unchecked ComprobarUsuariosConLoginAutomatico finds nobody to sign in.
        assertEquals("true", gestion().ComprobarUsuario(usr));
        assertNull(gestion().ComprobarUsuariosConLoginAutomatico());

        // Back on the contract, then in again: the contract is still not accepted.
        login otra = Robolectric.setupActivity(login.class);
        entrar(otra, "ana@example.com", "ana1234", false);
        assertEquals(VerContrato.class.getName(), siguiente(otra).getComponent().getClassName());
    }

    @Test
    public void recordarSesionSaltaElFormularioLaVezSiguiente() {
        login pantalla = Robolectric.setupActivity(login.class);
        entrar(pantalla, "ana@example.com", "ana1234", true);
        assertEquals(VerContrato.class.getName(), siguiente(pantalla).getComponent().getClassName());

        // Contract not yet accepted: the next start goes to the contract again.
        login otra = Robolectric.setupActivity(login.class);
        // With a remembered session, login finishes itself during setup and starts the next screen
        // without any click.
        assertTrue(otra.isFinishing());
        assertEquals(VerContrato.class.getName(), siguiente(otra).getComponent().getClassName());

        // Marking the remembered user's contract as read makes the next start skip the contract
        // and open MainMenu with patient 1.
        gestion().ModificarUsuarioConformeHaLeidoElContrato(gestion().ComprobarUsuariosConLoginAutomatico());
        login tercera = Robolectric.setupActivity(login.class);
        Intent menu = siguiente(tercera);
        assertEquals(MainMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals("1", ((usuario) menu.getSerializableExtra("usuario")).IdPaciente());
        assertEquals("Mujer", ((usuario) menu.getSerializableExtra("usuario")).Sexo());
    }

    @Test
    public void elBotonDeAyudaLlamaAlTelefonoDeAyuda() {
        login pantalla = Robolectric.setupActivity(login.class);
        pantalla.findViewById(R.id.btnInfo).performClick();
        Intent llamada = siguiente(pantalla);
        // ACTION_CALL places the call itself instead of only opening the dialer.
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:(+34)900 000 000", llamada.getDataString());
    }
}
