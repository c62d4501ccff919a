/*
 * Shows one medication passed in the intent under "medicamento" and offers four actions. Back
 * closes the screen, and the weekly plan button opens plan_semanal with the same object under
 * "medicamento_seleccionado". The technical sheet and leaflet buttons open their documents through
 * an online viewer. A document whose address is the text "null" is treated as absent and reported
 * with a toast instead.
 */
package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class verMedicamentos extends Activity {
    public TextView txtTitulo;
    public TextView txtFechaInicio;
    public TextView txtFechaFin;
    public TextView txtEmblistable;
    public TextView txtNotas;
    public Button btnFicha;
    public ImageButton btnBack;
    public Button btnProspecto;
    public Button btnPlanSemanal;

    private medicamento medicina;

    /**
     * The viewer takes the document address as the value of its url query parameter, so callers
     * append the encoded address straight after this prefix.
     */
    private static final String googleDocsUrl = "http://docs.google.com/viewer?url=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_medicamentos);

        txtTitulo = (TextView)findViewById(R.id.txtMedicamento);
        txtFechaInicio = (TextView)findViewById(R.id.txtFechaInicio);
        txtFechaFin = (TextView)findViewById(R.id.txtFechaFin);
        txtEmblistable = (TextView)findViewById(R.id.txtEmblistable);
        txtNotas = (TextView)findViewById(R.id.txtNotas);
        btnFicha = (Button)findViewById(R.id.btnFicha);
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnProspecto = (Button)findViewById(R.id.btnProspecto);
        btnPlanSemanal = (Button)findViewById(R.id.btnPlanSemanal);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every line below reads from this object, so the screen needs the extra to open.
        medicina = (medicamento) getIntent().getSerializableExtra("medicamento");

        txtTitulo.setText(medicina.Nombre());
        txtFechaInicio.setText(medicina.FechaInicio());
        txtFechaFin.setText(medicina.FechaFin());
        txtEmblistable.setText(medicina.esEmblistable());
        txtNotas.setText(medicina.Notas());

        btnPlanSemanal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(verMedicamentos.this, plan_semanal.class);
                // The key must match the one plan_semanal reads in its onCreate.
                i.putExtra("medicamento_seleccionado", medicina);
                startActivity(i);
            }
        });

        btnFicha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is against the four-letter text "null", so an empty address passes the
                // check and is still sent to the viewer.
                if(medicina.FichaTecnica().equals("null")){
                    Toast.makeText(getApplicationContext(),"No se puede visualizar la ficha técnica de este medicamento.", Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The document address is encoded as the viewer's url parameter and opened by
                    // whatever app handles the resulting link.
                    intent.setDataAndType(Uri.parse(googleDocsUrl + Uri.encode(medicina.FichaTecnica())), "text/html");
                    startActivity(intent);
                }
            }
        });

        btnProspecto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(medicina.Prospecto().equals("null")){
                    Toast.makeText(getApplicationContext(),"No se puede visualizar el prospecto de este medicamento.", Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The leaflet follows the same path as the technical sheet, with its own
                    // address encoded into the viewer link.
                    intent.setDataAndType(Uri.parse(googleDocsUrl + Uri.encode(medicina.Prospecto())), "text/html");
                    startActivity(intent);
                }


            }
        });
    }
}
