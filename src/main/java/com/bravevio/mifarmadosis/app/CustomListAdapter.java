/*
 * Turns a list of medicamento objects into list rows: the constructor keeps the row layout id and
 * the list, and getView fills a reused or newly inflated row with the name, dose and esEmblistable
 * value of the item at that position.
 */
package com.bravevio.mifarmadosis.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomListAdapter extends ArrayAdapter{

    //to reference the Activity
    private Context mContext;

    // to store the medicamento objects
    private List<medicamento> items;

    //constructor, call on creation

    private int id;
    /**
     * textViewResourceId is the layout inflated for each new row, not a single TextView, since
     * getView looks up three views inside it.
     */
    public CustomListAdapter(Context context, int textViewResourceId, List<medicamento> objects){
        super(context, textViewResourceId, objects);
        mContext = context;
        id = textViewResourceId;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        // ListView hands back an old row as convertView when it can; only without one is a new row
        // inflated.
        if(mView == null){
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mView = vi.inflate(id, null);
        }

        TextView medicamento,dosis, emblistable;
        emblistable = (TextView) mView.findViewById(R.id.emblistable);
        medicamento = (TextView) mView.findViewById(R.id.medicamento);
        dosis = (TextView) mView.findViewById(R.id.dosis);
        if(items.get(position)!= null){

            medicamento.setText(items.get(position).Nombre());
            dosis.setText(items.get(position).Dosis());
            emblistable.setText(items.get(position).esEmblistable());
        }

        return mView;
    }
}
