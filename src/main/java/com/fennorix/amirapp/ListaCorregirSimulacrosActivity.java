/*
 * Lists the Simulacro records passed in by the caller. When one is tapped, it opens
 * CorregirSimulacroActivity with that record's id, name, question count and answer count plus the
 * user id, then finishes itself. The list from the "simulacros" extra is the same reference held
 * by the activity and by ListadoAdapter, so a clicked position indexes exactly the list the
 * adapter drew.
 */
package com.fennorix.amirapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennorix.amirapp.beam.Simulacro;

import java.util.ArrayList;

public class ListaCorregirSimulacrosActivity extends SherlockActivity {
    private ListView mListaSimulacrosView;
    private int idusuario;
    private ArrayList<Simulacro> listaSimulacros;
    private ListadoAdapter listadoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_lista_simulacros);
	getSupportActionBar().setDisplayShowCustomEnabled(true);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setDisplayUseLogoEnabled(false);
	getSupportActionBar().setDisplayShowHomeEnabled(false);
	Bundle extras = getIntent().getExtras();
	// The caller must always supply an int "idusuario", since unboxing a missing extra fails.
	idusuario = (Integer) extras.get("idusuario");
	// Unchecked cast: the extra must hold an ArrayList of Simulacro, or the cast fails here or
	// when elements are read.
	listaSimulacros = (ArrayList<Simulacro>) extras.get("simulacros");

	mListaSimulacrosView = (ListView) findViewById(R.id.listViewSimulacros);
	listadoAdapter = new ListadoAdapter(ListaCorregirSimulacrosActivity.this, listaSimulacros);
	mListaSimulacrosView.setAdapter(listadoAdapter);

	mListaSimulacrosView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> a, View view, int position, long id) {
		// Positions map straight to list indexes because the adapter reports the position as both
		// item and id.
		Simulacro simulacro = listaSimulacros.get(position);
		Intent myIntent = new Intent(ListaCorregirSimulacrosActivity.this, CorregirSimulacroActivity.class);
		myIntent.putExtra("idusuario", idusuario);
		myIntent.putExtra("idSimulacro", simulacro.getIdSimulacro());
		myIntent.putExtra("nombreSimulacro", simulacro.getNombreSimulacro());
		myIntent.putExtra("numeroPreguntas", simulacro.getNumeroPreguntas());
		myIntent.putExtra("numeroRespuestas", simulacro.getNumRespuestas());
		ListaCorregirSimulacrosActivity.this.startActivity(myIntent);
		// Finishing drops this list from the back stack, so leaving the correction screen returns
		// past it.
		finish();
	    }
	});

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getSupportMenuInflater();
	inflater.inflate(R.menu.lista_simulacros, menu);
	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = false;

	    switch (item.getItemId()) {
	    case android.R.id.home:
		onBackPressed();
		ret = true;
		break;
	    }

	    return ret;
	}
    
    @Override
    public void onBackPressed() {
	// finish() runs before super, so the activity is already marked finishing when the default
	// back handling starts.
	finish();
	super.onBackPressed();
    }

    /**
     * Static so it keeps no hidden link to the activity; the activity passed in is used only to
     * obtain the inflater.
     */
    private static class ListadoAdapter extends BaseAdapter {
	ArrayList<Simulacro> listaSimulacros;

	public ListadoAdapter(Activity a, ArrayList<Simulacro> listaSimulacros) {
	    activity = a;
	    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.listaSimulacros = listaSimulacros;
	}

	@Override
	public int getCount() {
	    // One row per Simulacro in the list given to the constructor.
	    return listaSimulacros.size();
	}

	@Override
	public Object getItem(int position) {
	    return position;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View vi = convertView;
	    if (convertView == null)
		vi = inflater.inflate(R.layout.fila_simulacro, null);
	    TextView nombreSimulacro = (TextView) vi.findViewById(R.id.nombreSimulacro);
	    // Each row shows only the record's name, read through getNombreSimulacro.
	    nombreSimulacro.setText(listaSimulacros.get(position).getNombreSimulacro());
	    return vi;
	}

	private Activity activity;
	private LayoutInflater inflater = null;

    }

}
