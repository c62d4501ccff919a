package com.bravevio.mifarmadosis.app;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter for a plain list of texts; each row's text goes into the view with the id medicamento,
 * which both custom_list and custom_list_light hold.
 */
public class CustomListAdapterLight extends ArrayAdapter<String> {

    /**
     * The second argument is the row layout, not a text view id; each row is inflated from it and
     * its text goes into medicamento.
     */
    public CustomListAdapterLight(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, R.id.medicamento, objects);
    }
}
