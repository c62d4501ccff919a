/*
 * Tests Servicio2, which acts on its opcion extra: "hora" downloads today's plan of the current
 * patient into the plandiario table off the main thread, and "minuto" posts a notification when a
 * stored time matches the current minute. A boot broadcast must schedule both repeating alarms,
 * and the service must pick the user with the latest access. Users and plan rows are set up
 * through GestionUsuarios and by direct SQL on the same database.
 */
package com.bravevio.mifarmadosis.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicioTest extends Pruebas {

    private static Intent orden(String opcion) {
        return new Intent(RuntimeEnvironment.getApplication(), Servicio2.class).putExtra("opcion", opcion);
    }

    /**
     * Creates the service and sends it one start command, with flags 0 and start id 1.
     */
    private static void servicio(String opcion) {
        Robolectric.buildService(Servicio2.class, orden(opcion)).create().startCommand(0, 1);
    }

    /**
     * Opens the app's database directly to rewrite ultimo_acceso; a higher version than the stored
     * one would run onUpgrade, which drops and recreates both tables.
     */
    private static SQLiteDatabase baseDeDatos() {
        return new GestionBaseDatos(RuntimeEnvironment.getApplication(), "credenciales", null, 9).getWritableDatabase();
    }

    /**
     * Stores patient 1 with a remembered session and stamps its last access, so the service has a
     * current user.
     */
    private static usuario entraAna() {
        usuario usr = gestion().InsertarUsuarioEnBaseDatosConAutologinSinContrato(ana());
        gestion().ActualizarUltimoAcceso(usr);
        return usr;
    }

    @Test
    public void descargaElPlanDeHoyDelPacienteFueraDelHiloPrincipal() throws InterruptedException {
        entraAna();
        String hoy = GestionUsuarios.cogerFecha();
        // A row from a day other than today must be gone once the download replaces the plan.
        gestion().InsertarHoraEnPlanDiario("09:30", "20000101");
        Servicio2 servicio = Robolectric.buildService(Servicio2.class, orden("hora")).create().get();
        // While the test holds the service the download can't start, so onStartCommand returns
        // before it.
        synchronized (servicio) {
            // This has to return while the test holds the lock; the check right after shows the
            // old row is still there.
            servicio.onStartCommand(orden("hora"), 0, 1);
            assertTrue(gestion().ComprobarHoraEnPlanDiario("09:30", "20000101"));
        }
        // Polls at most 100 times, 100 ms apart, about ten seconds in all, for today's 08:00 row
        // to appear.
        for (int i = 0; i < 100 && !gestion().ComprobarHoraEnPlanDiario("08:00", hoy); i++) Thread.sleep(100);
        // Taking the lock again waits for the download to release it: today's 08:00 and 20:00 are
        // present, 22:00 is not, and the old row is dropped.
        synchronized (servicio) {
            assertTrue(gestion().ComprobarHoraEnPlanDiario("08:00", hoy));
            assertTrue(gestion().ComprobarHoraEnPlanDiario("20:00", hoy));
            assertFalse(gestion().ComprobarHoraEnPlanDiario("22:00", hoy));
            assertFalse(gestion().ComprobarHoraEnPlanDiario("09:30", "20000101"));
        }
    }

    @Test
    public void avisaALaHoraDeUnaTomaYElAvisoAbreElMenu() {
        entraAna();
        NotificationManager avisos = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With no plan row for the current minute, nothing is posted.
        servicio("minuto");
        assertEquals(0, shadowOf(avisos).getAllNotifications().size());

        // A row with exactly the current time and date makes the next "minuto" command post one
        // notification.
        String hora = GestionUsuarios.cogerHora(), fecha = GestionUsuarios.cogerFecha();
        gestion().InsertarHoraEnPlanDiario(hora, fecha);
        servicio("minuto");
        List<Notification> lista = shadowOf(avisos).getAllNotifications();
        assertEquals(1, lista.size());
        // The notification opens MainMenu with time, date and user, which MenuTest shows
        // forwarding to TomasPorDia.
        Intent menu = shadowOf(lista.get(0).contentIntent).getSavedIntent();
        assertEquals(MainMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(hora, menu.getStringExtra("hora"));
        assertEquals(fecha, menu.getStringExtra("fecha"));
        assertEquals("1", ((usuario) menu.getSerializableExtra("usuario")).IdPaciente());

        // Luis comes in later on the same phone: his alert opens the menu with him, not with Ana.
        usuario luis = ana();
        luis.IdPaciente("2");
        gestion().InsertarUsuarioEnBaseDatosSinAutologinSinContrato(luis);
        // A last access far in the future makes patient 2 the most recent user.
        baseDeDatos().execSQL("UPDATE usuarios SET ultimo_acceso = '2999/01/01 00:00:00' WHERE id_paciente = '2'");
        servicio("minuto");
        Intent segundo = shadowOf(shadowOf(avisos).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("2", ((usuario) segundo.getSerializableExtra("usuario")).IdPaciente());
    }

    @Test
    public void alArrancarElTelefonoSeProgramanLasDosAlarmas() {
        Application aplicacion = RuntimeEnvironment.getApplication();
        // The boot broadcast reaches the app's receiver once the looper is drained.
        aplicacion.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        esperar();
        List<ShadowAlarmManager.ScheduledAlarm> alarmas = shadowOf((AlarmManager) aplicacion.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarmas.size());
        for (ShadowAlarmManager.ScheduledAlarm alarma : alarmas) {
            Intent servicio = shadowOf(alarma.operation).getSavedIntent();
            assertEquals(Servicio2.class.getName(), servicio.getComponent().getClassName());
            // The "minuto" alarm repeats every 60,000 ms and the other every 3 hours, 10,800,000
            // ms.
            assertEquals(servicio.getStringExtra("opcion").equals("minuto") ? 60 * 1000L : 3 * 60 * 60 * 1000L, alarma.getIntervalMs());
        }
    }

    @Test
    public void elServicioTrabajaConElUsuarioDeAccesoMasReciente() {
        usuario luis = ana();
        luis.IdPaciente("2");
        gestion().InsertarUsuarioEnBaseDatosSinAutologinSinContrato(luis);
        entraAna();
        // Luis came in last month, on a later day of the month than today.
        Calendar antes = Calendar.getInstance();
        antes.add(Calendar.MONTH, -1);
        antes.set(Calendar.DAY_OF_MONTH, antes.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The date is bound as an argument in the yyyy/MM/dd HH:mm:ss form the column holds.
        baseDeDatos().execSQL("UPDATE usuarios SET ultimo_acceso = ? WHERE id_paciente = '2'",
                new Object[]{new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(antes.getTime())});
        assertEquals("1", gestion().UsuarioConUltimoAcceso().IdPaciente());
    }
}
