/*
 * Tests the dosage screens: the date picker sends a yyyyMMdd date to HorasDeTomas, which lists the
 * dose times of a day or a single message row; TomasPorDia lists the medicines due at one time;
 * verPosologia lists all the patient's medicines; verMedicamentos shows one medicine and opens its
 * documents and weekly plan, which plan_semanal fills as a grid of doses per meal and day. The
 * helpers read both adapter items and inflated row texts, so the data and what each row shows are
 * checked.
 */
package com.bravevio.mifarmadosis.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PosologiaTest extends Pruebas {

    /**
     * Collects the adapter's items in order; a list with no adapter gives an empty list instead of
     * failing.
     */
    private static List<Object> filas(ListView lista) {
        List<Object> filas = new ArrayList<>();
        ListAdapter adaptador = lista.getAdapter();
        for (int i = 0; adaptador != null && i < adaptador.getCount(); i++) filas.add(adaptador.getItem(i));
        return filas;
    }

    /**
     * Inflates one row with no recycled view and reads the text of the TextView with the given id.
     */
    private static String texto(ListView lista, int fila, int id) {
        return ((TextView) lista.getAdapter().getView(fila, null, lista).findViewById(id)).getText().toString();
    }

    @Test
    public void posologiaEnviaLaFechaComoAnoMesDia() {
        Posologia pantalla = Robolectric.buildActivity(Posologia.class, con(Posologia.class, "usuario", ana())).setup().get();
        ((DatePicker) pantalla.findViewById(R.id.datePicker)).updateDate(2024, 2, 5);
        // Both buttons show on the screen, above the calendar.
        android.view.View pagina = pantalla.findViewById(android.R.id.content);
        // Each button must be shown, have a height and end within the content view, so the
        // calendar can't push it off the screen.
        for (int boton : new int[]{R.id.btnBack, R.id.btnNext}) {
            android.view.View vista = pantalla.findViewById(boton);
            assertTrue(vista.isShown() && vista.getHeight() > 0 && vista.getBottom() <= pagina.getHeight());
        }
        // updateDate takes a zero-based month, so month 2 is March and reaches the fecha extra as
        // 03, with the day padded to 05.
        pantalla.findViewById(R.id.btnNext).performClick();
        Intent horas = siguiente(pantalla);
        assertEquals(HorasDeTomas.class.getName(), horas.getComponent().getClassName());
        assertEquals("20240305", horas.getStringExtra("fecha"));
        assertEquals("1", ((usuario) horas.getSerializableExtra("usuario")).IdPaciente());
    }

    @Test
    public void lasHorasDeUnDiaSeListanYLlevanASusTomas() {
        // cogerFecha gives today's date in the format the screen and the service exchange.
        String hoy = GestionUsuarios.cogerFecha();
        Intent dia = con(HorasDeTomas.class, "usuario", ana()).putExtra("fecha", hoy);
        HorasDeTomas pantalla = Robolectric.buildActivity(HorasDeTomas.class, dia).setup().get();
        ListView lista = pantalla.findViewById(R.id.lstHoras);
        // Every day of the week has the doses of 08:00, 17:00 and 20:00; Monday, Wednesday and Friday also 13:00.
        assertTrue(filas(lista).containsAll(List.of("08:00", "17:00", "20:00")));
        // The first row shows the earliest time of the day.
        assertEquals("08:00", texto(lista, 0, R.id.medicamento));

        // performItemClick with a null view still runs the list's item listener for position 0.
        lista.performItemClick(null, 0, 0);
        Intent tomas = siguiente(pantalla);
        assertEquals(TomasPorDia.class.getName(), tomas.getComponent().getClassName());
        assertEquals("08:00", tomas.getStringExtra("hora"));
        assertEquals(hoy, tomas.getStringExtra("fecha"));

        // A date with no doses yields one message row and a disabled list, so the message can't be
        // clicked into TomasPorDia.
        Intent sinTomas = con(HorasDeTomas.class, "usuario", ana()).putExtra("fecha", "20000101");
        ListView vacia = Robolectric.buildActivity(HorasDeTomas.class, sinTomas).setup().get().findViewById(R.id.lstHoras);
        assertEquals(List.of("No hay tomas para el día seleccionado"), filas(vacia));
        assertFalse(vacia.isEnabled());

        // With no connection the list says so, not that the day has no doses.
        sinConexion(() -> {
            // A failed connection yields a different single message, so the screen tells "no
            // doses" and "no network" apart.
            ListView sinRed = Robolectric.buildActivity(HorasDeTomas.class, dia).setup().get().findViewById(R.id.lstHoras);
            assertEquals(List.of("No se ha podido conectar con el servidor. Inténtelo de nuevo más tarde."), filas(sinRed));
        });
    }

    @Test
    public void lasTomasDeUnaHoraListanSusMedicamentos() {
        Intent hora = con(TomasPorDia.class, "usuario", ana()).putExtra("fecha", "20240306").putExtra("hora", "13:00");
        TomasPorDia pantalla = Robolectric.buildActivity(TomasPorDia.class, hora).setup().get();
        // The title is built from the hora extra.
        assertEquals("Tomas a las 13:00", ((TextView) pantalla.findViewById(R.id.txtTitulo)).getText().toString());
        ListView lista = pantalla.findViewById(R.id.lstMedicamentos);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("IBUPROFENO 600 MG COMPRIMIDOS", texto(lista, 0, R.id.medicamento));
        // Here the emblistable flag shows as "No"; below, a flag of "1" shows as "Sí".
        assertEquals("No", texto(lista, 0, R.id.emblistable));

        lista.performItemClick(null, 0, 0);
        // Clicking a row hands the whole medicamento on; an end date that isn't set arrives as "No
        // definida".
        medicamento medicina = (medicamento) siguiente(pantalla).getSerializableExtra("medicamento");
        assertEquals("12", medicina.ID());
        assertEquals("No definida", medicina.FechaFin());
    }

    @Test
    public void elDetalleAbreLaFichaYAvisaSiNoHayProspecto() {
        // Built by hand with empty notes and end date, flag "1", and the text "null" as its
        // leaflet.
        medicamento medicina = new medicamento("OMEPRAZOL 20 MG CAPSULAS");
        medicina.FechaInicio("2020-01-01");
        medicina.FechaFin("");
        medicina.esEmblistable("1");
        medicina.Notas("");
        medicina.FichaTecnica("https://docs.example/ficha/654321.pdf");
        medicina.Prospecto("null");
        verMedicamentos pantalla = Robolectric.buildActivity(verMedicamentos.class, con(verMedicamentos.class, "medicamento", medicina)).setup().get();
        // Empty notes are replaced by a fixed message.
        assertEquals("No hay notas asignadas a este medicamento.", ((TextView) pantalla.findViewById(R.id.txtNotas)).getText().toString());
        assertEquals("Sí", ((TextView) pantalla.findViewById(R.id.txtEmblistable)).getText().toString());

        pantalla.findViewById(R.id.btnFicha).performClick();
        Intent documento = siguiente(pantalla);
        assertEquals(Intent.ACTION_VIEW, documento.getAction());
        // The sheet's address is percent-encoded into the viewer's url parameter: ':' becomes %3A
        // and '/' becomes %2F.
        assertEquals("http://docs.google.com/viewer?url=https%3A%2F%2Fdocs.example%2Fficha%2F654321.pdf", documento.getDataString());

        pantalla.findViewById(R.id.btnProspecto).performClick();
        // The text "null" counts as no leaflet, so a toast appears instead of an intent.
        assertEquals("No se puede visualizar el prospecto de este medicamento.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void todaMiMedicacionSeListaYAbreSuDetalle() {
        verPosologia pantalla = Robolectric.buildActivity(verPosologia.class, con(verPosologia.class, "usuario", ana())).setup().get();
        ListView lista = pantalla.findViewById(R.id.lstMedicacion);
        // The medicines are listed in the order the service sends them.
        assertEquals(List.of("PARACETAMOL 1 G COMPRIMIDOS", "IBUPROFENO 600 MG COMPRIMIDOS", "OMEPRAZOL 20 MG CAPSULAS",
                "ACENOCUMAROL 4 MG COMPRIMIDOS"), filas(lista));
        assertEquals("OMEPRAZOL 20 MG CAPSULAS", texto(lista, 2, R.id.medicamento));

        lista.performItemClick(null, 2, 0);
        medicamento medicina = (medicamento) siguiente(pantalla).getSerializableExtra("medicamento");
        // The third medicine's end date and its "null" leaflet are passed on as stored strings.
        assertEquals("2021-12-31", medicina.FechaFin());
        assertEquals("null", medicina.Prospecto());
    }

    @Test
    public void elPlanSemanalRellenaLasTomasDeLaMedicacion() {
        // Only the id, the plan type and the name are set; the plan button hands them to
        // plan_semanal.
        medicamento ibuprofeno = new medicamento("IBUPROFENO 600 MG COMPRIMIDOS");
        ibuprofeno.ID("12");
        ibuprofeno.TipoDePlan("2");
        verMedicamentos detalle = Robolectric.buildActivity(verMedicamentos.class, con(verMedicamentos.class, "medicamento", ibuprofeno)).setup().get();
        detalle.findViewById(R.id.btnPlanSemanal).performClick();
        Intent plan = siguiente(detalle);
        plan_semanal pantalla = Robolectric.buildActivity(plan_semanal.class, plan).setup().get();
        assertEquals("IBUPROFENO 600 MG COMPRIMIDOS", ((TextView) pantalla.findViewById(R.id.txtMedicamento)).getText().toString());
        // Each cell holds the number of doses as text: lunch on Monday, Wednesday and Friday holds
        // "1", the other cells checked hold "0".
        int[] conToma = {R.id.comidaLunes, R.id.comidaMiercoles, R.id.comidaViernes};
        for (int celda : conToma) assertEquals("1", ((TextView) pantalla.findViewById(celda)).getText().toString());
        int[] sinToma = {R.id.comidaMartes, R.id.desayunoLunes, R.id.resoponDomingo};
        for (int celda : sinToma) assertEquals("0", ((TextView) pantalla.findViewById(celda)).getText().toString());

        // Closed while the plan is on its way: the loading dialog goes with the screen.
        List<Runnable> enCurso = new ArrayList<>();
        // The executor now only queues tasks, so the plan download is still pending when the
        // screen closes.
        ShadowPausedAsyncTask.overrideExecutor(enCurso::add);
        ActivityController<plan_semanal> cerrada = Robolectric.buildActivity(plan_semanal.class, plan).setup();
        Dialog carga = ShadowDialog.getLatestDialog();
        // Destroying the screen must dismiss the loading dialog, which would otherwise outlive its
        // window.
        cerrada.pause().stop().destroy();
        assertFalse(carga.isShowing());
        // Running the queued task afterwards and draining the looper makes the test fail if a
        // result arriving after destroy throws.
        enCurso.forEach(Runnable::run);
        esperar();
    }
}
