package com.bravevio.mifarmadosis.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the tests: AsyncTasks run their background part at once, against the stand-in web
 * service of stubs/, and each test has a fresh database.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class Pruebas {

    @Before
    public void tareasSincronas() {
        // AsyncTask background work runs on the calling thread. onPostExecute still waits on the
        // main looper until esperar.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what is waiting on the main thread, such as onPostExecute. */
    static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GestionUsuarios gestion() {
        // A new helper on each call, always over the same application database.
        return new GestionUsuarios(RuntimeEnvironment.getApplication());
    }

    /** Patient 1 of stubs/datos.txt, as login leaves it. */
    static usuario ana() {
        usuario usr = new usuario();
        usr.IdPaciente("1");
        usr.Nombre("Ana");
        usr.Apellidos("García López");
        usr.Alergias("Penicilina");
        // Sex is held as code 2; the screens show it as Mujer.
        usr.Sexo("2");
        usr.Mail("ana@example.com");
        usr.Telefono("600111222");
        usr.DNI("12345678Z");
        usr.FechaNacimiento("12/03/1948");
        usr.SeguridadSocial("280123456789");
        usr.Notas("Vive sola");
        return usr;
    }

    static Intent con(Class<?> pantalla, String clave, java.io.Serializable valor) {
        return new Intent(RuntimeEnvironment.getApplication(), pantalla).putExtra(clave, valor);
    }

    static Intent siguiente(Activity actividad) {
        return shadowOf(actividad).getNextStartedActivity();
    }

    /**
     * Runs the steps while the web service can't be reached: its certificate is no longer
     * trusted, so every connection fails, as it does with no network. With Conscrypt off, the
     * JDK reads the trust store anew for each connection.
     */
    static void sinConexion(Runnable pasos) {
        // Both properties are saved so they can be put back after the steps.
        String almacen = System.getProperty("javax.net.ssl.trustStore"), clave = System.getProperty("javax.net.ssl.trustStorePassword");
        // The JDK's default store doesn't trust the test server's certificate, so every handshake
        // fails.
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        try {
            pasos.run();
        } finally {
            System.setProperty("javax.net.ssl.trustStore", almacen);
            System.setProperty("javax.net.ssl.trustStorePassword", clave);
        }
    }
}
