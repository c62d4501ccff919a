/*
 * Exercises the medicine screens: searching by name, the detail view whose buttons open the
 * technical sheet and the leaflet, the interactions between the patient's medicines, and the
 * single-item view. Each screen is built from an Intent made by con; its network work runs at
 * once, and esperar moves the results onto the main thread before the adapters and started
 * activities are read.
 */
package com.bravevio.mifarmadosis.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicamentosTest extends Pruebas {

    /**
     * Opens a fresh search screen on each call, types the key and presses search, returning the
     * screen so the caller can inspect its list.
     */
    private static SearchMedsActivity buscar(String clave) {
        SearchMedsActivity pantalla = Robolectric.setupActivity(SearchMedsActivity.class);
        ((EditText) pantalla.findViewById(R.id.search)).setText(clave);
        pantalla.findViewById(R.id.btnSearch).performClick();
        esperar();
        return pantalla;
    }

    @Test
    public void laBusquedaListaLosMedicamentosYAbreSuFicha() {
        // An empty key shows no progress dialog and sets no adapter, so no search is started at
        // all.
        SearchMedsActivity vacia = buscar("");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(((ListView) vacia.findViewById(R.id.listview)).getAdapter());

        // A search with no match, answered without a body, leaves the list empty.
        assertNull(((ListView) buscar("zzz").findViewById(R.id.listview)).getAdapter());

        // The mixed-case key still finds two medicines, so the letter case of the key doesn't
        // decide the match.
        SearchMedsActivity pantalla = buscar("ibuPRO");
        ListView lista = pantalla.findViewById(R.id.listview);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("IBUPROFENO 400 MG SOBRES", ((Medicine) lista.getAdapter().getItem(1)).getNombre());

        // Inflates row 1 with no recycled view and clicks the row view itself; the click starts
        // MedsDetailView with that medicine's code as med_code.
        android.view.View fila = lista.getAdapter().getView(1, null, lista);
        assertEquals("IBUPROFENO 400 MG SOBRES", ((TextView) fila.findViewById(R.id.drug_name)).getText().toString());
        fila.performClick();
        Intent detalle = siguiente(pantalla);
        assertEquals(MedsDetailView.class.getName(), detalle.getComponent().getClassName());
        assertEquals("680002", detalle.getStringExtra("med_code"));
    }

    @Test
    public void laFichaYElProspectoAbrenSuEnlace() {
        Intent farmaco = con(MedsDetailView.class, "med_code", "650001").putExtra("med_name", "PARACETAMOL 1 G COMPRIMIDOS");
        MedsDetailView pantalla = Robolectric.buildActivity(MedsDetailView.class, farmaco).setup().get();
        assertEquals("PARACETAMOL 1 G COMPRIMIDOS", ((TextView) pantalla.findViewById(R.id.drug_name)).getText().toString());

        // Each button fetches its link in the background, so esperar is needed before the
        // ACTION_VIEW intent with the sheet's address has been started.
        pantalla.findViewById(R.id.btnFicha).performClick();
        esperar();
        Intent ficha = siguiente(pantalla);
        assertEquals(Intent.ACTION_VIEW, ficha.getAction());
        assertEquals("https://docs.example/ficha/650001.pdf", ficha.getDataString());

        pantalla.findViewById(R.id.btnProspecto).performClick();
        esperar();
        assertEquals("https://docs.example/prospecto/650001.pdf", siguiente(pantalla).getDataString());

        // A medicine with no leaflet: pressing the leaflet button starts nothing.
        Intent sinProspecto = con(MedsDetailView.class, "med_code", "680002").putExtra("med_name", "IBUPROFENO 400 MG SOBRES");
        MedsDetailView otra = Robolectric.buildActivity(MedsDetailView.class, sinProspecto).setup().get();
        otra.findViewById(R.id.btnProspecto).performClick();
        esperar();
        assertNull(siguiente(otra));
    }

    @Test
    public void lasIncompatibilidadesListanLasDeSusMedicamentos() {
        // Two interactions are listed; each row shows the effect and both medicine names, each
        // behind its own label.
        Incompatibilidades pantalla = Robolectric.buildActivity(Incompatibilidades.class, con(Incompatibilidades.class, "usuario", ana())).setup().get();
        ListView lista = pantalla.findViewById(R.id.lstIncompatibilidades);
        assertEquals(2, lista.getAdapter().getCount());
        android.view.View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Interacción: Aumenta el riesgo de hemorragia", ((TextView) fila.findViewById(R.id.efecto)).getText().toString());
        assertEquals("Medicamento 1: IBUPROFENO 600 MG COMPRIMIDOS", ((TextView) fila.findViewById(R.id.medicamento_1)).getText().toString());
        assertEquals("Medicamento 2: ACENOCUMAROL 4 MG COMPRIMIDOS", ((TextView) fila.findViewById(R.id.medicamento_2)).getText().toString());

        // With no connection the user is told, not shown a list without interactions.
        sinConexion(() -> Robolectric.buildActivity(Incompatibilidades.class, con(Incompatibilidades.class, "usuario", ana())).setup());
        // The toast is the only sign of the failure here.
        assertEquals("No se ha podido conectar con el servidor. Inténtelo de nuevo más tarde.", ShadowToast.getTextOfLatestToast());

        // RoboMenu lets the options menu be inflated and its settings item selected without a real
        // action bar; both callbacks must report the event as handled.
        RoboMenu menu = new RoboMenu(pantalla);
        assertTrue(pantalla.onCreateOptionsMenu(menu));
        assertTrue(pantalla.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void unaFilaDeMedicamentoMuestraSuNombre() {
        // MedsSingleItemView shows the med_name extra in drug_name; med_code is passed but not
        // checked.
        Intent farmaco = con(MedsSingleItemView.class, "med_name", "OMEPRAZOL 20 MG CAPSULAS").putExtra("med_code", "654321");
        MedsSingleItemView pantalla = Robolectric.buildActivity(MedsSingleItemView.class, farmaco).setup().get();
        assertEquals("OMEPRAZOL 20 MG CAPSULAS", ((TextView) pantalla.findViewById(R.id.drug_name)).getText().toString());
    }
}
