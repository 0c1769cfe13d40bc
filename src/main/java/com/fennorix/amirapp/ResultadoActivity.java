/*
 * Scores a finished exam and offers a review of it. onCreate reads SolucionExamen and Examen from
 * the Intent and tallies correct, blank and wrong answers over the solution map. It then adds a
 * title and a statistics TextView to layoutEstadisticas. The review button passes both objects,
 * under the same extra keys, to RepasoActivity and finishes this screen.
 */
package com.fennorix.amirapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.fennorix.amirapp.beam.Examen;
import com.fennorix.amirapp.beam.SolucionExamen;
import com.fennorix.amirapp.utils.Constantes;

public class ResultadoActivity extends SherlockActivity implements View.OnClickListener{

	private SolucionExamen sol;
	private Examen ex;
	private TextView textoTitulo;
	private TextView textoEstadistica;
	private Button botonRepaso;
	private LinearLayout layout;
	private int acertadas;
	private int falladas;
	private int enBlanco;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resultado);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		this.sol = (SolucionExamen) getIntent().getExtras().get("SolucionExamen");
		this.ex = (Examen) getIntent().getExtras().get("Examen");
		acertadas = 0;
		falladas = 0;
		enBlanco = 0;
		// Indices with no map entry fall into none of the three tallies, yet they count as
		// answered in "Contestadas", which is total minus blank: 10 questions with 6 right, 1
		// wrong and 3 blank give 7.
		for(int i = 0 ; i < sol.getNumPreguntas() ; i++)
		{
			if(sol.getSolucionesMap().containsKey(i))
			{
				if (sol.getSolucionesMap().get(i).getRespuestaCorrecta() == sol.getSolucionesMap().get(i).getRespuestaUsuario())
					acertadas++;
				else if(sol.getSolucionesMap().get(i).getRespuestaUsuario() == Constantes.RESPUESTA_SIN_CONTESTAR)
					enBlanco++;
				else
					falladas++;
			}
		}
		
		layout = (LinearLayout) findViewById(R.id.layoutEstadisticas);
		
		textoTitulo = new TextView(this);
		textoTitulo.setText("Resultado\n");
        textoTitulo.setTextSize(23);
        layout.addView(textoTitulo);
		textoEstadistica = new TextView(this);
		textoEstadistica.setText("Total preguntas: " + sol.getNumPreguntas() + "\n\n"
				+ "Contestadas: " + String.valueOf(sol.getNumPreguntas()-enBlanco) + "\n\n"
				+ "En blanco: " + String.valueOf(enBlanco) + "\n\n"
				+ "Aciertos: " + String.valueOf(acertadas) + "\n\n"
				+ "Fallos: " + String.valueOf(falladas) + "\n");
		layout.addView(textoEstadistica);
		
		botonRepaso = (Button) findViewById(R.id.boton_repasar);
		botonRepaso.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Only botonRepaso registers this listener, so every click opens the review; finishing first
	 * keeps this screen off the back stack.
	 */
	@Override
	public void onClick(View v) {
		Intent i = new Intent(getBaseContext(), RepasoActivity.class);
		i.putExtra("SolucionExamen", sol);
		i.putExtra("Examen", ex);
		finish();
		startActivity(i);
	}

}
