/*
 * Shows the details of the usuario passed in by the launching Intent as read-only text, one
 * TextView per field, and closes when the back button is tapped.
 */
package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class MisDatos extends Activity {

	/**
	 * Replaced in onCreate by the object read from the Intent, so this first instance is never
	 * displayed.
	 */
	private usuario usr = new usuario();
	private ImageButton btnAtras;

	private TextView txtNombre, txtApellidos, txtMail, txtTelefono, txtSexo, txtAlergias, txtDNI, txtFechaNacimiento, txtSeguridadSocial, txtNotas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mis_datos);

		txtNombre = (TextView) findViewById(R.id.txtNombre);
		txtApellidos = (TextView) findViewById(R.id.txtApellidos);
		txtMail = (TextView) findViewById(R.id.txtMail);
		txtTelefono = (TextView) findViewById(R.id.txtTelefono);
		txtSexo = (TextView) findViewById(R.id.txtSexo);
		txtAlergias = (TextView) findViewById(R.id.txtAlergias);
		btnAtras = (ImageButton) findViewById(R.id.btnBack);
		txtDNI = (TextView) findViewById(R.id.txtDNI);
		txtFechaNacimiento = (TextView) findViewById(R.id.txtNacimiento);
		txtSeguridadSocial = (TextView) findViewById(R.id.txtSeguridadSocial);
		txtNotas = (TextView) findViewById(R.id.txtNotas);

		// The caller must put a usuario under the key "usuario". getSerializableExtra returns null
		// when it is absent, and the setText calls below would then throw.
		usr = (usuario) getIntent().getSerializableExtra("usuario");

		txtNombre.setText(usr.Nombre());
		txtApellidos.setText(usr.Apellidos());
		txtMail.setText(usr.Mail());
		txtTelefono.setText(usr.Telefono());
		txtAlergias.setText(usr.Alergias());
		txtSexo.setText(usr.Sexo());
		txtDNI.setText(usr.DNI());
		txtSeguridadSocial.setText(usr.SeguridadSocial());
		txtNotas.setText(usr.Notas());
		txtFechaNacimiento.setText(usr.FechaNacimiento());

		// Escuchadores de eventos
		btnAtras.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ending the activity returns to the screen that started it.
				finish();			
			}
		});

	}
}
