package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the name from the "med_name" extra using the list-row layout; it keeps the "med_code"
 * extra but does not use it.
 */
public class MedsSingleItemView extends Activity {
    // Declare Variables
    String drugCode;
    String lblDrugName;
    TextView drugName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meds_listview_item);

        Intent i = getIntent();
        // Get the result of med_code
        drugCode = i.getStringExtra("med_code");
        // Get the result of med_name
        lblDrugName = i.getStringExtra("med_name");

        drugName = (TextView) findViewById(R.id.drug_name);

        // Set results to the TextViews

        drugName.setText(lblDrugName);

    }
}
