/*
 * List adapter that shows medicine names and filters them by text. It works directly on the list
 * passed in, which the caller also holds. It also keeps a copy of every item from construction
 * time as the source for filtering. filter empties the live list, refills it from that copy with
 * the names that contain the text, and tells the view to redraw. Tapping a row opens
 * MedsDetailView with that medicine's code and name.
 */
package com.bravevio.mifarmadosis.app;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MedsListViewAdapter extends ArrayAdapter<Medicine> {
    private Context mContext;
    private List<Medicine> medsList;
    private LayoutInflater inflater;
    private ArrayList<Medicine> arraylist;

    public MedsListViewAdapter(Context context, int txtViewResId, List<Medicine> objects) {
        super(context, txtViewResId, objects);
        mContext = context;
        medsList = objects;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<>();
        // The copy is taken only once, here. Items added to the caller's list later are not in it
        // and disappear on the next filter.
        this.arraylist.addAll(medsList);

    }

    @Override
    public int getCount() {
        return medsList.size();
    }

    @Override
    public Medicine getItem(int position) {
        return medsList.get(position);
    }

    @Override
    public long getItemId(int position) {
       // The id is the position, so it changes when filtering moves items.
       return position;
    }

    @NonNull
    @Override
    public View getView(final int position, View listItemView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        try {

            if (listItemView == null) {
                listItemView = inflater.inflate(R.layout.meds_listview_item, null);
                // Create a ViewHolder
                holder = new ViewHolder();
                holder.medName = (TextView) listItemView.findViewById(R.id.drug_name);
                // Store our ViewHolder as a tag
                listItemView.setTag(holder);
            }else {
                holder = (ViewHolder) listItemView.getTag();
            }

            holder.medCode = medsList.get(position).getCodigo();
            String medName = medsList.get(position).getNombre();

            holder.medName.setText(medName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new listener on each bind replaces the one on a recycled row, so a click uses the
        // row's current position.
        if (listItemView != null) {
            listItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, MedsDetailView.class);
                        intent.putExtra("med_code", medsList.get(position).getCodigo());
                        intent.putExtra("med_name", medsList.get(position).getNombre());
                        mContext.startActivity(intent);
                    }

            });
        }
        return listItemView;

    }


     // Filter by name

    void filter(String charText) {
        // Both sides are lower-cased with the same locale: "ASPI" becomes "aspi" and matches a
        // name such as "Aspirina". Empty text restores every item.
        String charLower = charText.toLowerCase(Locale.getDefault());
        medsList.clear();
        if (charLower.length() == 0) {
            medsList.addAll(arraylist);
        } else {

            for (Medicine med : arraylist) {
                if (med.getNombre().toLowerCase(Locale.getDefault()).contains(charLower)) {
                    medsList.add(med);
                }
            }
        }

        notifyDataSetChanged();
    }

    public class ViewHolder {
        String medCode;
        TextView medName;

    }
}
