/*
 * Student main menu: after login it greets the user by name, marks the session as open in the
 * "sesion" preferences, and sends button clicks to background HTTP tasks. Each task builds a
 * parameter list keyed by "cmd" and calls Utils.makeHttpRequest off the UI thread. It turns the
 * JSON array in the reply into beans, then on the UI thread either opens the next screen with the
 * list as an extra or does nothing when the result is null. One non-cancellable ProgressDialog is
 * shown just before a task starts and hidden in that task's onPostExecute or onCancelled. The
 * boolean "conexion" preference decides whether a click acts or simply closes this screen.
 */
package com.fennorix.amirapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.fennorix.amirapp.beam.Asignatura;
import com.fennorix.amirapp.beam.Simulacro;
import com.fennorix.amirapp.beam.Tema;
import com.fennorix.amirapp.utils.Constantes;
import com.fennorix.amirapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of all four menu buttons, so onClick dispatches on the
 * clicked view's id.
 */
public class MenuAlumnoActivity extends SherlockActivity implements View.OnClickListener {

	private Button botonMisPreguntasMIR, botonRepasoSimulacros, botonCerrarSesion, botonCorregirSimulacros;
	/**
	 * Both come from the login intent; idUsuario is sent as the "idusuario" request parameter and
	 * forwarded to the screens the tasks open.
	 */
	private String nombreUsuario;
	private int idUsuario;
	/**
	 * lstask and lcstask are assigned when their button starts a task; the task callbacks below
	 * reset lstask to null.
	 */
	private ListaSimulacrosTask lstask;
	private MisPreguntasMIRAsignaturasTask mpmtask;
	private MisPreguntasMIRTemasTask tematask;
	private ListaCorregirSimulacrosTask lcstask;
	/**
	 * Created once in onCreate and reused for every request, so showProgress only has to show or
	 * hide it.
	 */
	private ProgressDialog mDialog;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lstask = null;
		mpmtask = null;
		tematask = null;
		lcstask = null;
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		setContentView(R.layout.activity_menu_alumno);
		
		// Obtiene el usuario y el id de usuario de la actividad de login
		nombreUsuario = getIntent().getExtras().getString("usuario");
		// getExtras() must not be null, so the activity has to be started with extras; getInt
		// yields 0 when "idusuario" is absent.
		idUsuario = getIntent().getExtras().getInt("idusuario");
		
		// Coloca el nombre del usuario como subtítulo del menú
		getSupportActionBar().setSubtitle("Hola " + nombreUsuario);
		
		// Establece el botón de repaso de simulacros
		botonRepasoSimulacros = (Button) findViewById(R.id.button_revisar_simulacros);
		botonRepasoSimulacros.setOnClickListener(this);
		
		// Establece el botón de mis preguntas MIR
		botonMisPreguntasMIR = (Button) findViewById(R.id.button_mis_preguntas_mir);
		botonMisPreguntasMIR.setOnClickListener(this);
		
		botonCorregirSimulacros = (Button) findViewById(R.id.button_corregir_simulacros);
		botonCorregirSimulacros.setOnClickListener(this);
		
		// Establece el botón de cerrar sesión
		botonCerrarSesion = (Button) findViewById(R.id.button_cerrar_sesion);
		botonCerrarSesion.setOnClickListener(this);
		
		// Se dispone a crear preferencias de usuario para indicar que ya ha iniciado sesión
		SharedPreferences prefs1 = this.getSharedPreferences("sesion", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs1.edit();
		editor.putBoolean("conexion", true);
		// commit() writes synchronously, so the flag is stored before any click can read it back.
		editor.commit();
		
		mDialog = new ProgressDialog(this);
        String message = getString(R.string.cargando); 
        mDialog.setMessage(message);
        // Not cancellable, so the back key cannot close it; it stays up until a task callback
        // calls showProgress(false).
        mDialog.setCancelable(false);
	}

	@Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_alumno, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Returns true only for the two handled ids; any other item falls to the default branch
		// and returns false so the framework may handle it.
		boolean out = true;
        switch (item.getItemId()) {
            case R.id.configuracion:
                Intent i = new Intent(this, ConfiguracionActivity.class);
                startActivity(i);
                break;
            // The action bar's up arrow behaves like the back key and leaves this menu.
            case android.R.id.home:
                onBackPressed();
                
                break;
            default:
            	out = false;
        }
        return out;
    }

	@Override
	protected void onDestroy() {
		// A request still running ends with the screen, and its dialog closes with it.
		if (lstask != null) lstask.cancel(true);
		if (lcstask != null) lcstask.cancel(true);
		showProgress(false);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
		Boolean sesion;
		
		// Carga la variable desde las preferencias
        SharedPreferences prefs1 = getSharedPreferences("sesion", MODE_PRIVATE);
        // The default is true, so a missing preference counts as an open session.
        sesion = prefs1.getBoolean("conexion", true);
		
		// When the stored flag is false, any click closes this screen instead of running its
		// action.
		if(sesion)
		{
			switch (v.getId())
			{
				// Si se ha establecido el clic en revisar simulacros...
				case R.id.button_revisar_simulacros:
					// The dialog goes up before execute so that it is showing when onPostExecute
					// hides it; doInBackground reads idUsuario from the outer field, not from the
					// execute argument.
					showProgress(true);
					lstask = new ListaSimulacrosTask();
				    lstask.execute(idUsuario);			
					break;
				case R.id.button_mis_preguntas_mir:
					// Only shows a short message; no request is made.
					Toast.makeText(getBaseContext(), "Próximamente disponible", Toast.LENGTH_SHORT).show();
					break;
				case R.id.button_corregir_simulacros:
					showProgress(true);
					lcstask = new ListaCorregirSimulacrosTask();
					lcstask.execute(idUsuario);
					break;
				// Si se ha establecido el clic en cerrar sesión...
				case R.id.button_cerrar_sesion:
					// Stores false so that later reads of "conexion" see the session as closed,
					// then leaves the menu.
					SharedPreferences prefs = this.getSharedPreferences("sesion", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("conexion", false);
					editor.commit();
					finish();
					break;
			}
		}
		else finish();
	}
	
	/**
	 * Fetches the user's simulation results with cmd "lista_simulacros". A null result means
	 * failure; an empty list means the server answered success with no entries.
	 */
	public class ListaSimulacrosTask extends AsyncTask<Integer, Void, ArrayList<Simulacro>>
	{

		@Override
		protected ArrayList<Simulacro> doInBackground(Integer... user) {
			
			// Stays null when makeHttpRequest returns null, so no screen is opened.
			ArrayList<Simulacro> out = null;
			
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("cmd", "lista_simulacros"));
			parametros.add(new BasicNameValuePair("idusuario", String.valueOf(idUsuario)));
			JSONObject jsonObjRecv;
			
			try {
				jsonObjRecv = Utils.makeHttpRequest(Constantes.URL_SERVER,"GET", parametros);
				
				// Revisa si el objeto JSON no llegó vacío
				if (jsonObjRecv != null)
		        {
		        	// Allocated before the success check, so a reply with success 1 and an empty
		        	// "resultados" array gives an empty list, not null.
		        	out = new ArrayList<Simulacro>();
		        	
		        	// Chequea el valor de retorno de la consulta
		            if (jsonObjRecv.getInt("success") == 1)
		            {
		            	int idSimulacro, idResultado;
		            	Double respuestasNetas;
		            	String nombreSimulacro;
		            	
		            	// Obtiene el vector de resultados de los simulacros
		                JSONArray simulacros = jsonObjRecv.getJSONArray("resultados");
		                
		                // Define lo que hay que hacer con cada objeto JSON del vector
		                for (int i = 0; i < simulacros.length(); i++) {
		                	
		                	// Every element needs all four keys; a missing or mistyped one throws
		                	// JSONException, caught below, and the whole list is dropped.
		                	idSimulacro = ((JSONObject) simulacros.get(i)).getInt("idSimulacro");
		                	idResultado = ((JSONObject) simulacros.get(i)).getInt("idResultado");
		                	respuestasNetas = ((JSONObject) simulacros.get(i)).getDouble("resultadoNeto");
		                	nombreSimulacro = ((JSONObject) simulacros.get(i)).getString("nombreSimulacro");
		                	
		                    Simulacro temp = new Simulacro(idSimulacro, nombreSimulacro, idResultado, respuestasNetas.doubleValue());  
		                    
		                    // Agrega el simulacro al vector de simulacros temporal
		                    out.add(temp);
		                }
		            }
		            else out = null;
		        }
			} catch (Exception e) {
				
				// Any failure here, in the request or in parsing, ends as null, the same as a
				// success value other than 1.
				e.printStackTrace();
				out = null;
			}
			
			return out;
		}
		
		@Override
	    protected void onPostExecute(final ArrayList<Simulacro> listaSimulacros)
		{
			lstask = null;
			if (listaSimulacros != null)
			{
				Intent intent = new Intent(MenuAlumnoActivity.this, ListaSimulacrosActivity.class);
				intent.putExtra("idusuario", idUsuario);
				// The list travels as a Serializable extra, so every Simulacro must be
				// serializable for startActivity to succeed.
				intent.putExtra("resultados", listaSimulacros);
				startActivity(intent);	
			}
			
			
			// Runs whether or not a screen was opened, so a failed request returns the user to the
			// menu with no message.
			showProgress(false);
		}
		
		@Override
		protected void onCancelled()
	    {
	        // A cancelled task skips onPostExecute, so the dialog must also be hidden here.
	        lstask = null;
	        showProgress(false);
		}
		
	}
	
	/**
	 * Same flow as ListaSimulacrosTask, but asks with cmd "lista_corregir_simulacros" and reads
	 * the "simulacros" array. Each Simulacro is built from its id, name and question count plus
	 * the answers per question, and the list goes to ListaCorregirSimulacrosActivity.
	 */
	public class ListaCorregirSimulacrosTask extends AsyncTask<Integer, Void, ArrayList<Simulacro>>
	{

		@Override
		protected ArrayList<Simulacro> doInBackground(Integer... user) {
			
			ArrayList<Simulacro> out = null;
			
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("cmd", "lista_corregir_simulacros"));
			parametros.add(new BasicNameValuePair("idusuario", String.valueOf(idUsuario)));
			JSONObject jsonObjRecv;
			
			try {
				jsonObjRecv = Utils.makeHttpRequest(Constantes.URL_SERVER,"GET", parametros);
				
				// Revisa si el objeto JSON no llegó vacío
				if (jsonObjRecv != null)
		        {
		        	out = new ArrayList<Simulacro>();
		        	
		        	// Chequea el valor de retorno de la consulta
		            if (jsonObjRecv.getInt("success") == 1)
		            {
		            	int idSimulacro, numeroPreguntas, numeroRespuestas;
		            	String nombreSimulacro;
		            	
		            	// Obtiene el vector de simulacros a corregir
		                JSONArray simulacros = jsonObjRecv.getJSONArray("simulacros");
		                
		                // Define lo que hay que hacer con cada objeto JSON del vector
		                for (int i = 0; i < simulacros.length(); i++) {
		                	
		                	idSimulacro = ((JSONObject) simulacros.get(i)).getInt("idSimulacro");
		                	nombreSimulacro = ((JSONObject) simulacros.get(i)).getString("nombreSimulacro");
		                	numeroPreguntas = ((JSONObject) simulacros.get(i)).getInt("numeroPreguntas");
		                	// Si no se indica, se asumen 5 respuestas por pregunta
		                	numeroRespuestas = ((JSONObject) simulacros.get(i)).optInt("numeroRespuestas", Constantes.MAX_RESPUESTAS);
		                	
		                    Simulacro temp = new Simulacro(idSimulacro, nombreSimulacro, numeroPreguntas);
		                    temp.setNumRespuestas(numeroRespuestas);
		                    
		                    // Agrega el simulacro al vector de simulacros temporal
		                    out.add(temp);
		                }
		            }
		            else out = null;
		        }
			} catch (Exception e) {
				
				e.printStackTrace();
				out = null;
			}
			
			return out;
		}
		
		@Override
	    protected void onPostExecute(final ArrayList<Simulacro> listaSimulacros)
		{
			lstask = null;
			if (listaSimulacros != null)
			{
				Intent intent = new Intent(MenuAlumnoActivity.this, ListaCorregirSimulacrosActivity.class);
				intent.putExtra("idusuario", idUsuario);
				intent.putExtra("simulacros", listaSimulacros);
				startActivity(intent);	
			}
			
			
			showProgress(false);
		}
		
		@Override
		protected void onCancelled()
	    {
			lstask = null;
	        showProgress(false);
		}
		
	}

	/**
	 * Fetches the topics of one subject. The subject code comes from the first execute argument
	 * and is stored in every Tema; onPostExecute ignores the list and only hides the dialog.
	 */
	public class MisPreguntasMIRTemasTask extends AsyncTask<Integer, Void, ArrayList<Tema>>
	{
		
		@Override
		protected ArrayList<Tema> doInBackground(Integer... params) {
			
			// Read outside the try, so calling execute with no argument throws
			// ArrayIndexOutOfBoundsException on the worker thread.
			int codAsignatura = params[0].intValue();
			ArrayList<Tema> out = null;
			
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("cmd", "mis_preguntas_mir_temas"));
			parametros.add(new BasicNameValuePair("codAsignatura", String.valueOf(codAsignatura)));
			JSONObject jsonObjRecv;
			
			try {
				jsonObjRecv = Utils.makeHttpRequest(Constantes.URL_SERVER,"GET", parametros);
				
				// Revisa si el objeto JSON no llegó vacío
				if (jsonObjRecv != null)
		        {
		        	out = new ArrayList<Tema>();
		        	
		        	// Chequea el valor de retorno de la consulta
		            if (jsonObjRecv.getInt("success") == 1)
		            {
		            	int codTema, posicionTema;
		            	String nombreTema;
		            	
		            	// Obtiene el vector de temas de la asignatura
		                JSONArray temas = jsonObjRecv.getJSONArray("temas");
		                
		                // Define lo que hay que hacer con cada objeto JSON del vector
		                for (int i = 0; i < temas.length(); i++) {
		                	
		                	codTema = ((JSONObject) temas.get(i)).getInt("codTema");
		                	posicionTema = ((JSONObject) temas.get(i)).getInt("posicionTema");
		                	nombreTema = ((JSONObject) temas.get(i)).getString("nombreTema");
		                	
		                    Tema temp = new Tema(codTema, codAsignatura, posicionTema, nombreTema);  
		                    
		                    // Agrega el tema al vector de temas
		                    out.add(temp);
		                }
		            }
		            else out = null;
		        }
			} catch (Exception e) {
				
				e.printStackTrace();
				out = null;
			}
			
			return out;
		}
		
		@Override
	    protected void onPostExecute(final ArrayList<Tema> listaTemas)
		{
			lstask = null;
			showProgress(false);
		}
		
		@Override
		protected void onCancelled()
	    {
	        lstask = null;
	        showProgress(false);
		}
	}
	
	/**
	 * Fetches the subject list using only the cmd parameter; its callbacks neither use the result
	 * nor hide the dialog.
	 */
	public class MisPreguntasMIRAsignaturasTask extends AsyncTask<Void, Void, ArrayList<Asignatura>>
	{

		@Override
		protected ArrayList<Asignatura> doInBackground(Void... params) {
			
			ArrayList<Asignatura> out = null;
			
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("cmd", "lista_asignaturas"));
			JSONObject jsonObjRecv;
			
			try {
				jsonObjRecv = Utils.makeHttpRequest(Constantes.URL_SERVER,"GET", parametros);
				
				// Revisa si el objeto JSON no llegó vacío
				if (jsonObjRecv != null)
		        {
		        	out = new ArrayList<Asignatura>();
		        	
		        	// Chequea el valor de retorno de la consulta
		            if (jsonObjRecv.getInt("success") == 1)
		            {
		            	int codAsignatura;
		            	String nombreAsignatura;
		            	
		            	// Obtiene el vector de asignaturas
		                JSONArray asignaturas = jsonObjRecv.getJSONArray("asignaturas");
		                
		                // Define lo que hay que hacer con cada objeto JSON del vector
		                for (int i = 0; i < asignaturas.length(); i++) {
		                	
		                	codAsignatura = ((JSONObject) asignaturas.get(i)).getInt("codAsignatura");
		                	nombreAsignatura = ((JSONObject) asignaturas.get(i)).getString("nombreAsignatura");
		                	
		                    Asignatura temp = new Asignatura(codAsignatura, nombreAsignatura);  
		                    
		                    // Agrega la asignatura al vector de asignaturas
		                    out.add(temp);
		                }
		            }
		            else out = null;
		        }
			} catch (Exception e) {
				
				e.printStackTrace();
				out = null;
			}
			
			return out;
		}
		
		@Override
	    protected void onPostExecute(final ArrayList<Asignatura> listaAsignaturas)
		{
			lstask = null;
		}
		
		@Override
		protected void onCancelled()
	    {
	        lstask = null;
		}
	}
	
	/**
	* Muestra u oculta el diálogo de progreso.
	*/
	private void showProgress(final boolean show)
	{
		// Dismissal is guarded by isShowing, so a second hide request, as from onCancelled after
		// the dialog has closed, does nothing.
		if(show) mDialog.show();
		else
			if(mDialog.isShowing())
				mDialog.dismiss();
	}
}
