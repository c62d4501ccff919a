/*
 * Shows the contract page in a WebView and waits for the user to accept it. Accepting records
 * through GestionUsuarios that the contract was read, then opens MainMenu with the updated user
 * and closes this screen. The back key returns to login instead.
 */
package com.bravevio.mifarmadosis.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class VerContrato extends Activity {
    private Button btnAceptar;
    private usuario usr;
    private GestionUsuarios Gestion;

    private void Listeners()
    {
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The returned user replaces usr, so MainMenu receives the updated contract flag.
                usr = Gestion.ModificarUsuarioConformeHaLeidoElContrato(usr);
                Intent i = new Intent(VerContrato.this, MainMenu.class);
                i.putExtra("usuario", usr);
                startActivity(i);
                // Finishing here keeps back navigation from MainMenu from returning to the
                // contract.
                finish();
            }
        });

    }



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vercontrato);

        btnAceptar = (Button) findViewById(R.id.btnAceptar);
        usr = (usuario) getIntent().getSerializableExtra("usuario");
        Gestion = new GestionUsuarios(getApplicationContext());

        WebView mWebView = (WebView) findViewById(R.id.webView);
        mWebView.loadUrl("https://mediplan.example/contrato/index_generic1.html");

        Listeners();
    }



    /**
     * Only the first back event of a press, with repeat count 0, is handled: it starts login
     * without finishing this screen. Repeats from a held key go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Intent i = new Intent(this, login.class);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
