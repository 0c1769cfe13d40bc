/*
 * Entry screen: it starts crash reporting, hides the action bar and routes three buttons through
 * one click handler to the login screen, to PreguntaActivity, or to a web page in a browser. Back
 * must be pressed twice to leave.
 */
package com.fennorix.amirapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends SherlockActivity implements View.OnClickListener {

	private Button botonConectar;
	private Button botonMiniMIR;
	private Button botonLink;
	/**
	 * Starts at 0; the first back press sets it to 1 and nothing resets it, so every later press
	 * finishes the activity.
	 */
	private int salir=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Crash reporting is set up before the layout is inflated, so failures from then on are
		// covered.
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_main);
		
		botonConectar = (Button) findViewById(R.id.button_conectar);
		botonConectar.setOnClickListener(this);
		
		botonMiniMIR = (Button) findViewById(R.id.button_minimir);
		botonMiniMIR.setOnClickListener(this);
		
		botonLink = (Button) findViewById(R.id.button_link);
		botonLink.setOnClickListener(this);
		getSupportActionBar().hide();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_conectar:
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			break;
		case R.id.button_minimir:
			Intent intent2 = new Intent(this, PreguntaActivity.class);
			startActivity(intent2);
			break;
		case R.id.button_link:

			Uri uriUrl = Uri.parse("http://academy.example");
			// ACTION_VIEW lets the system pick an installed app that can open the address.
			Intent lanzaWeb = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(lanzaWeb);
			
		}
		
	}

	


	/**
	 * La primera pulsación de Back muestra un aviso; la siguiente cierra la actividad
	 */
    @Override
    public void onBackPressed() {
 
    	if (salir==0){
    	    String text = "Pulsa de nuevo para salir";
    	    int duration = Toast.LENGTH_SHORT;

    	    Toast toast = Toast.makeText(this, text, duration);
    	    toast.show();
    	    salir=1;
    	}else{
    	    finish();
    	}
    }
	
	
	
}
