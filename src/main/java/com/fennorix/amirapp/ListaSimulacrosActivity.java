/*
 * Shows the list of mock exams passed in by the caller, one row each with its name and net score,
 * and on a tap fetches that exam's per-subject breakdown from the server before opening
 * DetalleSimulacroActivity with it. onCreate reads the user id and the list from the intent extras
 * and binds the list to ListadoAdapter; the click listener shows a blocking progress dialog and
 * starts DetalleSimulacroTask with the tapped exam's name and id. The task builds the overall
 * totals into the shared simulacro field and the subjects into a list on a background thread, then
 * on the UI thread forwards both. The rstask field tracks the running request so onDestroy can
 * cancel it, and every exit path of the task hides the dialog.
 */
package com.fennorix.amirapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fennorix.amirapp.beam.Asignatura;
import com.fennorix.amirapp.beam.Simulacro;
import com.fennorix.amirapp.utils.Constantes;
import com.fennorix.amirapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListaSimulacrosActivity extends SherlockActivity {

	/**
	 * Taken from the "idusuario" extra; sent with each detail request and forwarded to the detail
	 * screen.
	 */
	private int idusuario;
	
	private ListView mListaSimulacrosView;
	
	/**
	 * Holds the running detail request, or null; onPostExecute and onCancelled reset it so
	 * onDestroy only cancels a live task.
	 */
	private DetalleSimulacroTask rstask=null; 
	
	private ArrayList<Simulacro> listaSimulacros;
	
	/**
	 * Written in doInBackground with the totals of the latest successful response and read in
	 * onPostExecute as the "resultado" extra.
	 */
	private Simulacro simulacro;
	
    private ProgressDialog mDialog;
    
	private ListadoAdapter listadoAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_simulacros);
	    getSupportActionBar( ).setDisplayShowCustomEnabled ( true );
	    getSupportActionBar( ).setDisplayHomeAsUpEnabled( true );
	    getSupportActionBar( ).setDisplayUseLogoEnabled( false );
	    getSupportActionBar( ).setDisplayShowHomeEnabled( false );
	    
	    mDialog = new ProgressDialog(this);
	    String message = getString(R.string.cargando);
	    mDialog.setMessage(message);
	    // Not cancelable by the user, so it stays up until the task finishes, is cancelled, or the
	    // screen is destroyed.
	    mDialog.setCancelable(false);
	    
	    // Both extras are required: a missing "idusuario" makes the Integer cast yield null, and
	    // unboxing it into the int field throws NullPointerException.
	    this.idusuario = (Integer)this.getIntent().getExtras().get("idusuario");
	    // The adapter keeps this same list instance, so a row position from the click listener
	    // indexes the same element the row shows.
	    this.listaSimulacros = (ArrayList<Simulacro>)this.getIntent().getExtras().get("resultados");
	    
	    mListaSimulacrosView = (ListView) findViewById(R.id.listViewSimulacros);
	    
	    listadoAdapter = new ListadoAdapter(this,this.listaSimulacros);
	    
	    mListaSimulacrosView.setAdapter(listadoAdapter);
	    
	    
	    mListaSimulacrosView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	showProgress(true);
	        	rstask = new DetalleSimulacroTask();
	        	// The argument order is a contract with doInBackground, which casts params[0] to
	        	// String and params[1] to Integer.
	        	rstask.execute(listaSimulacros.get(position).getNombreSimulacro(),listaSimulacros.get(position).getIdSimulacro());

	        }
	     });
	    
	    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.lista_simulacros, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {

			boolean returnValue = false;
			switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				returnValue = true;
				break;
			default:
			}
			return returnValue;
			
	}
	
	@Override
	protected void onDestroy() {
		// A detail request still running ends with the screen, and its dialog closes with it.
		if (rstask != null) rstask.cancel(true);
		showProgress(false);
		super.onDestroy();
	}

    /**
     * Shows or hides the progress dialog.
     */
	
    private void showProgress(final boolean show) {
    	
		if(show) {
			mDialog.show();
		} else {
			if(mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
    }
	
    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();
        
    }
	
	public class DetalleSimulacroTask extends AsyncTask<Object, Void, ArrayList<Asignatura>> {

		private String nombreSimulacro;
		private int idSimulacro;
		
		@Override
		protected ArrayList<Asignatura> doInBackground(Object... params) {
			// Kept on the task so onPostExecute can forward the name and id without touching the
			// list again.
			this.nombreSimulacro = (String)params[0];
			this.idSimulacro = (Integer)params[1];
			
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
		
			// The server picks the operation from "cmd"; this request asks for one exam's detail
			// for the current user, sent as GET.
			parametros.add(new BasicNameValuePair("cmd", "detalle_simulacro"));
			parametros.add(new BasicNameValuePair("idusuario", String.valueOf(idusuario)));
			parametros.add(new BasicNameValuePair("idSimulacro", String.valueOf(this.idSimulacro)));
			
			try{
				
				//Recogemos el JSON que nos manda el servicio
				JSONObject jsonObjRecv = Utils.makeHttpRequest(Constantes.URL_SERVER,"GET",parametros);
				
				if (jsonObjRecv != null) {
					ArrayList<Asignatura> detalleSimulacro = new ArrayList<Asignatura>();
					
					Log.v("JSON",jsonObjRecv.toString());
					
					int success = jsonObjRecv.getInt("success");
	 
		            // Only success == 1 produces a list; any other value, a null response, or any
		            // exception such as a missing key returns null, and onPostExecute then opens
		            // nothing.
		            if (success == 1) {
		            	
		            	int acertadas_total = jsonObjRecv.getInt("correctas");
		            	int falladas_total = jsonObjRecv.getInt("erroneas");
		            	int en_blanco_total = jsonObjRecv.getInt("sin_contestar");
		            	int dudadas_total = jsonObjRecv.getInt("dudadas");
		            	int anuladas_total = jsonObjRecv.getInt("anuladas");
		            	double netas_total = jsonObjRecv.getDouble("netas");
		            	simulacro = new Simulacro(acertadas_total,falladas_total,en_blanco_total,dudadas_total,anuladas_total, netas_total);
		            	
		            	JSONArray array= jsonObjRecv.getJSONArray("asignaturas");
                        
                        // Each element of "asignaturas" becomes one Asignatura; an empty array
                        // yields an empty but non-null list, which still opens the detail screen.
                        for (int i=0; i< array.length(); i++) {
                        	
                        	int codAsignatura = ((JSONObject) array.get(i)).getInt("codAsignatura");
                        	Double resultado = ((JSONObject) array.get(i)).getDouble("resultado");
                        	Double resultado_porcentaje = ((JSONObject) array.get(i)).getDouble("resultado_porcentaje");
                        	Double resultado_examen = ((JSONObject) array.get(i)).getDouble("resultado_examen");
                        	int correctas  = ((JSONObject) array.get(i)).getInt("correctas");
                        	int erroneas  = ((JSONObject) array.get(i)).getInt("erroneas");
                        	int sin_contestar = ((JSONObject) array.get(i)).getInt("sin_contestar");
                        	int anuladas = ((JSONObject) array.get(i)).getInt("anuladas");
                        	int dudadas = ((JSONObject) array.get(i)).getInt("dudadas");
                        	String sigla = ((JSONObject) array.get(i)).getString("siglaAsignatura");
                        	String nombre = ((JSONObject) array.get(i)).getString("nombreAsignatura");
                        	
                        	// The constructor order differs from the read order: sigla and nombre
                        	// follow the code, and anuladas comes before dudadas.
                        	detalleSimulacro.add(new Asignatura(codAsignatura,sigla,nombre,resultado, resultado_porcentaje , resultado_examen, correctas,erroneas, sin_contestar, anuladas, dudadas));
                        	
                        }
                        
                		return detalleSimulacro;
						  
		            } else {
		            	return null;
		            }
		            
				}
				return null;
				
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Asignatura> detalleSimulacro) {
			// Cleared first so onDestroy no longer tries to cancel a finished task.
			rstask = null;
			if (detalleSimulacro != null){
				
				// For example, tapping an exam with id 7 sends idusuario, idSimulacro 7, its name,
				// the subject list and the totals object to the detail screen.
				Intent i = new Intent(getBaseContext(), DetalleSimulacroActivity.class);
				i.putExtra("idusuario", idusuario);
				i.putExtra("idSimulacro", idSimulacro);
				i.putExtra("nombreSimulacro",nombreSimulacro);
				i.putExtra("asignaturas",detalleSimulacro);
				i.putExtra("resultado", simulacro);
				startActivity(i);
				
				
			}
			// Runs whether or not a detail was opened; on failure the dialog simply closes with no
			// message.
			showProgress(false);
		}

		@Override
		protected void onCancelled() {
			rstask = null;
			showProgress(false);
		}
	}	
	
	/**
	 * Static, so it reaches the activity only through the reference handed to its constructor.
	 */
	private static class ListadoAdapter extends BaseAdapter {

	    private LayoutInflater inflater = null;

	    private Activity activity;

	    ArrayList<Simulacro> listaSimulacros;
	    
	    public ListadoAdapter(Activity context,ArrayList<Simulacro> listaSimulacros) {
	        this.activity = context;

	        inflater = (LayoutInflater) activity
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        this.listaSimulacros = listaSimulacros;

	    }

	    @Override
	    public int getCount() {
	        return this.listaSimulacros.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the position itself; the click listener reads listaSimulacros directly
	        // instead of going through getItem.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi = convertView;

	        // A recycled row is reused as is and only refilled; a new row is inflated only when
	        // none is offered.
	        if (convertView == null){
	            vi = inflater.inflate(R.layout.fila_simulacro, null);
	        }
	        
	        TextView nombreSimulacro = (TextView) vi.findViewById(R.id.nombreSimulacro);
	        TextView puntuacionNeta = (TextView) vi.findViewById(R.id.puntuacionNeta);
	        	        
	        nombreSimulacro.setText(this.listaSimulacros.get(position).getNombreSimulacro());
	        // The net score goes through Utils.redondear with 2 before being turned into text.
	        puntuacionNeta.setText(String.valueOf(Utils.redondear(this.listaSimulacros.get(position).getRespuestasNetas(),2)));
	        
	        return vi;
	    }

	}

}
