/*
 * Lets the user pick a day on a DatePicker. The next button opens HorasDeTomas with the same
 * usuario and the chosen day encoded as an eight-character yyyyMMdd string, and the back button
 * closes the screen.
 */
package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;

public class Posologia extends Activity{

	private DatePicker calendario;
	private usuario usr;
	private ImageButton btnBack, btnNext;
	
	private void Listeners(){
		
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Integer tmpDia = calendario.getDayOfMonth();
				Integer tmpMes = calendario.getMonth();
				Integer tmpAño = calendario.getYear();
				
				String dia = tmpDia.toString(), mes, fecha;
				
				// DatePicker months run from 0 to 11, so one is added. For example, an index of 2
				// becomes 3.
				tmpMes += 1;
				
				mes = tmpMes.toString();
				
				// A single digit gets a leading zero, so day 5 becomes "05" and month 3 becomes
				// "03". This keeps the date string a fixed width.
				if(tmpDia.toString().length() == 1)
					dia = 0 + tmpDia.toString();
				
				if(tmpMes.toString().length() == 1)
					mes = 0 + tmpMes.toString();
				
				fecha = tmpAño.toString() + mes + dia;
				
				Intent i = new Intent(Posologia.this, HorasDeTomas.class);
				i.putExtra("usuario", usr);
				i.putExtra("fecha", fecha);
				startActivity(i);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posologia);
		
		calendario = (DatePicker) findViewById(R.id.datePicker);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		
		usr = (usuario) getIntent().getSerializableExtra("usuario");
		
		// Listeners uses the views and usr assigned above, so it is called last.
		Listeners();
	}
}
