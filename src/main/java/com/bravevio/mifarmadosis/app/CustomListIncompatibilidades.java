/*
 * Builds list rows for Incompatibilidad objects, inflating the layout given to the constructor for
 * each new row and writing each item's effect and its two medicines into three TextViews with
 * Spanish labels.
 */
package com.bravevio.mifarmadosis.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomListIncompatibilidades extends ArrayAdapter{
    //to reference the Activity
    private Context mContext;

    // to store the Incompatibilidad objects
    private List<Incompatibilidad> items;

    //constructor, call on creation

    private int id;
    public CustomListIncompatibilidades(Context context, int textViewResourceId, List<Incompatibilidad> objects){
        super(context, textViewResourceId, objects);
        mContext = context;
        id = textViewResourceId;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        // Rows handed back by the ListView are reused, so only a null convertView costs an
        // inflation.
        if(mView == null){
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = vi.inflate(id, null);
        }
        TextView efecto, medicamento1, medicamento2;
        efecto = (TextView) mView.findViewById(R.id.efecto);
        medicamento1 = (TextView) mView.findViewById(R.id.medicamento_1);
        medicamento2 = (TextView) mView.findViewById(R.id.medicamento_2);
        if(items.get(position) != null) {
            // Labels are joined by string concatenation, so an item with no effect set shows as
            // "Interacción: null"; a null list entry skips all three texts.
            efecto.setText("Interacción: " + items.get(position).getEfecto());
            medicamento1.setText("Medicamento 1: " + items.get(position).getMedicamento1());
            medicamento2.setText("Medicamento 2: " + items.get(position).getMedicamento2());
        }
        return mView;
    }

}
