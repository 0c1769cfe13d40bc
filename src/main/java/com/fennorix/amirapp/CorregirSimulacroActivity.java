/*
 * Lets the user answer an exam one question at a time and send the answers for grading. onCreate
 * reads the question and option counts from the launching intent, sizes respuestasSimulacro to
 * match and shows question 0. cambiaPregunta rebuilds a row of toggle buttons for the current
 * question, and each row gets its own OyenteBotonesRespuesta, which writes the chosen option into
 * the shared array and moves to the next question. Confirming "finish" turns the array into JSON
 * and runs CorrigeSimulacroTask. On success that task starts DetalleSimulacroTask, which parses
 * the per-subject breakdown, opens DetalleSimulacroActivity and finishes this screen.
 */
package com.fennorix.amirapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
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

public class CorregirSimulacroActivity extends SherlockActivity implements OnClickListener {

	/**
	 * Holds the running grading task; both tasks set it back to null when they end or are
	 * cancelled.
	 */
	private CorrigeSimulacroTask rstask;
	/**
	 * Built at the end of onCreate; showProgress uses it without a null check, so it must exist
	 * before any submission.
	 */
	private ProgressDialog mDialog;

	// Variables temporales
	private int[] respuestasSimulacro;
	/**
	 * Sets the length of the answer array and the upper bound for navigation; a missing extra
	 * reads as 0 and leaves an empty sheet.
	 */
	private int numPreguntas;
	/**
	 * Index of the question on screen; the answer listener writes its choice to this slot.
	 */
	private int preguntaActual;
	/**
	 * Number of option buttons drawn per question.
	 */
	private int numRespuestas;

	// Datos del simulacro
	private String nombreSimulacro;
	/**
	 * Sent as a request parameter by both tasks, together with idUsuario.
	 */
	private int codSimulacro;
	private int idUsuario;

	// Layout
	private Button b_ant;
	private Button b_sig;
	private Button b_fin;
	private LinearLayout preguntaLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_corregir_simulacro);

		// Obtengo las variables que me ha pasado
		idUsuario = getIntent().getExtras().getInt ("idusuario");
		codSimulacro = getIntent().getExtras().getInt ("idSimulacro");
		nombreSimulacro = getIntent().getExtras().getString("nombreSimulacro");
		numPreguntas = getIntent().getExtras().getInt("numeroPreguntas");
		numRespuestas = getIntent().getExtras().getInt("numeroRespuestas");

		// Configuro la actionbar
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(nombreSimulacro);

		// Oculto el indicador de carga al iniciar
		getSherlock().setProgressBarIndeterminateVisibility(false);

		// Creo el array donde guardare las respuestas del usuario. Si encuentro un 0 es que la pregunta esta sin contestar.
		respuestasSimulacro = new int[numPreguntas];

		// Answers are stored 1-based, so 0 can mean "unanswered" without clashing with option 1.
		for(int i=0; i<respuestasSimulacro.length; i++){
			respuestasSimulacro[i] = 0;
		}

		preguntaLayout = (LinearLayout) findViewById(R.id.preguntaLayout);

		b_ant = (Button) findViewById(R.id.b_anterior);
		b_ant.setOnClickListener(this);
		b_sig = (Button) findViewById(R.id.b_siguiente);
		b_sig.setOnClickListener(this);
		b_fin = (Button) findViewById(R.id.b_fin);
		b_fin.setOnClickListener(this);

		// The first question has no previous one.
		b_ant.setEnabled(false);
		preguntaActual = 0;

		// Must run after the buttons and layout are looked up, because it enables them and fills
		// the layout.
		cambiaPregunta(preguntaActual);


		mDialog = new ProgressDialog(this);
		String message = this.getString(R.string.cargando);
		mDialog.setMessage(message);
		mDialog.setCancelable(false);

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.corregir_simulacro, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno;
		switch (item.getItemId()) {
		// The up arrow goes through onBackPressed, so it asks for the same confirmation.
		case android.R.id.home:
			onBackPressed();
			retorno = true;
			break;
		default:
			retorno = false;
		}
		return retorno;
	}

	/**
	 * Deteccion del boton "Back" del telefono
	 */
	@Override
	public void onBackPressed() {
		// The answers exist only in respuestasSimulacro, so leaving drops them; hence the
		// confirmation.
		AlertDialog.Builder builder = new AlertDialog.Builder(CorregirSimulacroActivity.this);
		builder.setMessage("¿Seguro que quieres salir sin corregir el examen?");
		builder.setTitle("Aviso");
		builder.setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setPositiveButton("Si", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				backAction();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Calls the base onBackPressed rather than the override, so the confirmation dialog is not
	 * shown a second time.
	 */
	private void backAction(){
		CorregirSimulacroActivity.this.finish();
		super.onBackPressed();
	}

	/**
	 * Button states are set before the range check, so an out-of-range index still updates them
	 * but changes nothing else. Example: with 10 questions, idx 9 disables "next", enables
	 * "previous" and shows "Pregunta 10".
	 */
	public void cambiaPregunta(int idx) {
		if (idx <= 0) {
			b_ant.setEnabled(false);
		} else {
			b_ant.setEnabled(true);
		}
		if (idx >= numPreguntas - 1) {
			b_sig.setEnabled(false);
		} else {
			b_sig.setEnabled(true);
		}
		if (idx < 0 || idx > numPreguntas - 1) {
			return;
		} else {
			getSupportActionBar().setSubtitle("Pregunta "+ String.valueOf(idx + 1));
			preguntaActual = idx;

			// Old buttons are dropped and a new listener is made on every call, so each listener
			// only knows the buttons of one question.
			preguntaLayout.removeAllViews();

			OyenteBotonesRespuesta oyente = new OyenteBotonesRespuesta();

			for (int i = 0; i < numRespuestas; ++i) {
				// A weight of 1.0 on every button splits the row evenly among the numRespuestas
				// buttons.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
						1.0f);
				params.setMargins(5, 5, 5, 5);
				ToggleButton botonRespuesta = (ToggleButton) getLayoutInflater().inflate(R.layout.fila_respuesta_corregir_simu, null);
				botonRespuesta.setLayoutParams(params);
				
				// Labels are 1-based and identical for the on and off states, so checking a button
				// does not change its text.
				botonRespuesta.setText(String.valueOf( i + 1));
				botonRespuesta.setTextOn(String.valueOf( i + 1));
				botonRespuesta.setTextOff(String.valueOf( i + 1));

				// Restores a saved answer: a stored value v checks the button at index v-1.
				if (respuestasSimulacro[preguntaActual] == i + 1) {
					botonRespuesta.setChecked(true);
				}
				// addButton also sets the button id to i, which is how the listener later finds
				// which button was pressed.
				oyente.addButton(i, botonRespuesta);

				preguntaLayout.addView(botonRespuesta);

			}
		}
	}
	
	/**
	 * Counts the zero entries, which are unanswered questions; used only for the finish
	 * confirmation message.
	 */
	public int getPreguntasSinContestar() {
		int res = 0;
		
		for(int i = 0; i < respuestasSimulacro.length; ++i) {
			if(respuestasSimulacro[i] == 0) {
				res++;
			}
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_anterior:
			// The slide is set up before the row is rebuilt, so it applies to the new buttons; -1
			// slides toward the right.
			animation(-1);
			cambiaPregunta(preguntaActual - 1);
			break;

		case R.id.b_siguiente:
			animation(1);
			cambiaPregunta(preguntaActual + 1);
			break;
		case R.id.b_fin:
			final int enBlanco = getPreguntasSinContestar();
			AlertDialog.Builder builder = new AlertDialog.Builder(CorregirSimulacroActivity.this);
			
			// The count is shown only when it is above zero, e.g. 3 blanks gives "... Tienes 3
			// preguntas sin contestar."
			if( enBlanco==0)
				builder.setMessage("¿Seguro que quieres finalizar el examen?");
			else
				builder.setMessage("¿Seguro que quieres finalizar el examen? Tienes "+enBlanco+" preguntas sin contestar.");
			builder.setTitle("Aviso");
			builder.setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).setPositiveButton("Si", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// One string per question, in question order; answers {2,0,4} become
					// ["2","0","4"], with "0" meaning unanswered.
					JSONArray json = new JSONArray();
					try {
						for (int i = 0; i < respuestasSimulacro.length; ++i) {
							String respuesta = String
									.valueOf(respuestasSimulacro[i]);
							json.put(i, respuesta);
						}

						// The indicator and dialog shown here are hidden in the task callbacks,
						// both on success and on cancellation.
						getSherlock().setProgressBarIndeterminateVisibility(true);
						showProgress(true);
						rstask = new CorrigeSimulacroTask();
						rstask.execute(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}

	}
	
	/**
	 * Makes the toggle buttons of one question act like radio buttons; list position, button id
	 * and option index are the same number.
	 */
	private class OyenteBotonesRespuesta implements OnClickListener {
		private ArrayList<ToggleButton> botones;

		public OyenteBotonesRespuesta() {
			this.botones = new ArrayList<ToggleButton>();
		}

		public void addButton(int i, ToggleButton boton) {
			boton.setOnClickListener(this);
			// add(i, ...) needs buttons added in order 0, 1, 2…, which the loop in cambiaPregunta
			// does.
			botones.add(i, boton);
			boton.setId(i);
		}

		@Override
		public void onClick(View v) {
			// By the time onClick runs, the ToggleButton has already flipped its own state. The
			// loop unchecks every other button and then reads the clicked button's new state.
			for (int i = 0; i < botones.size(); ++i) {
				if (botones.get(i).getId() !=  v.getId() ) {
					botones.get(i).setChecked(false);
				} else {
					if (botones.get(i).isChecked()) { // boton pulsado
						// Stored 1-based: the third button (i = 2) saves 3.
						respuestasSimulacro[preguntaActual] = i + 1;
						botones.get(i).setChecked(true);

						// Moves to the next question automatically; on the last question the
						// selection stays on screen.
						if (preguntaActual < numPreguntas - 1) {
							animation(1);
							cambiaPregunta(preguntaActual + 1);
						}
					} else {
						// Tapping the selected button again clears the answer back to 0.
						respuestasSimulacro[preguntaActual] = 0;
					}
				}
			}
		}
	}

	
	/**
	 * Hides the dialog only if it is showing, so the repeated hide calls from both tasks do
	 * nothing extra.
	 */
	private void showProgress(boolean show) {
		if (show) {
			mDialog.show();
		} else {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
	
	/**
	 * Sets a layout animation on preguntaLayout that slides the children over 400 ms. Direction 1
	 * moves them from 0 to -100% of their own width (left); any other value moves them to +100%
	 * (right). A delay of 0 animates all buttons together.
	 */
	private void animation(int direccion) {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new TranslateAnimation(
				getBaseContext(), null);
		animation.setDuration(400);
		set.addAnimation(animation);

		Animation animation2;

		if (direccion == 1) { // Siguiente
			animation2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
		} else {
			animation2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
		}
		animation2.setDuration(400);
		set.addAnimation(animation2);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.0f);
		preguntaLayout.setLayoutAnimation(controller);
	}

	
	/**
	 * Returns true only when the response is not null and its "success" is 1; a null response, any
	 * other value or any exception gives false.
	 */
	private class CorrigeSimulacroTask extends
	AsyncTask<JSONArray, Void, Boolean> {

		@Override
		protected Boolean doInBackground(JSONArray... params) {
			Boolean terminado = false;

			JSONArray json = params[0];

			// Preparo los parametros de la llamada
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("cmd", "corrige_simulacro"));
			parametros.add(new BasicNameValuePair("idusuario", String.valueOf(idUsuario)));
			parametros.add(new BasicNameValuePair("idSimulacro", String.valueOf(codSimulacro)));
			// The answers travel as the JSON text of the array, e.g. ["2","0","4"].
			parametros.add(new BasicNameValuePair("respuestas", json.toString()));

			try {
				JSONObject jsonObjRecv = Utils.makeHttpRequest(Constantes.URL_SERVER,"GET", parametros);
				if (jsonObjRecv != null) {
					int success = jsonObjRecv.getInt("success");
					if (success == 1) {
						terminado = true;
						Log.v("JSON", jsonObjRecv.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return terminado;
		}

		@Override
		protected void onPostExecute(Boolean terminado) {
			// The progress UI is hidden before the next step; the detail request runs without
			// showing it again.
			rstask = null;
			getSherlock().setProgressBarIndeterminateVisibility(false);
			showProgress(false);

			if (terminado) {
				DetalleSimulacroTask detalletask = new DetalleSimulacroTask();
				// Passed as Object varargs; DetalleSimulacroTask casts them back in this order
				// (String, then int), so the order must match.
				detalletask.execute(nombreSimulacro, codSimulacro);
			}else{
				// The sheet stays with its answers; the user is told and asked whether to leave.
				Toast.makeText(CorregirSimulacroActivity.this, "No se ha podido corregir el simulacro", Toast.LENGTH_LONG).show();
				onBackPressed();
			}

		}

		@Override
		protected void onCancelled() {
			rstask = null;
			getSherlock().setProgressBarIndeterminateVisibility(
					false);
			showProgress(false);
		}
	}

	/**
	 * Loads the graded totals and the per-subject results. The totals go in the simulacro field,
	 * which onPostExecute reads after doInBackground has set it. The result is null for a null
	 * response, a "success" other than 1 or any exception, and otherwise a list, possibly empty.
	 */
	private class DetalleSimulacroTask extends AsyncTask<Object, Void, ArrayList<Asignatura>> {
		private String nombreSimulacro;
		private int idSimulacro;
		private Simulacro simulacro;

		@Override
		protected ArrayList<Asignatura> doInBackground(Object... params) {
			ArrayList<Asignatura> detalleSimulacro = null;
			this.nombreSimulacro = (String) params[0];
			// Unboxes the Integer that execute autoboxed from codSimulacro.
			this.idSimulacro = (int) params[1];
			
			// Preparo los parametros de la llamada
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("cmd", "detalle_simulacro"));
			parametros.add(new BasicNameValuePair("idusuario", String.valueOf(idUsuario)));			
			parametros.add(new BasicNameValuePair("idSimulacro",String.valueOf(idSimulacro)));

			try {
				JSONObject jsonObjRecv = Utils.makeHttpRequest(Constantes.URL_SERVER,"GET", parametros);
				if (jsonObjRecv != null) {
					detalleSimulacro = new ArrayList<Asignatura>();
					Log.v("JSON", jsonObjRecv.toString());
					int success = jsonObjRecv.getInt("success");

					if (success == 1) {
						int acertadas_total = jsonObjRecv
								.getInt("correctas");
						int falladas_total = jsonObjRecv
								.getInt("erroneas");
						int en_blanco_total = jsonObjRecv
								.getInt("sin_contestar");
						int dudadas_total = jsonObjRecv
								.getInt("dudadas");
						int anuladas_total = jsonObjRecv
								.getInt("anuladas");
						double netas_total = jsonObjRecv
								.getDouble("netas");
						
						
						// These totals reach the result screen as the "resultado" extra.
						this.simulacro = new Simulacro(acertadas_total, falladas_total,
								en_blanco_total, dudadas_total, anuladas_total,
								netas_total);
						
						JSONArray array = jsonObjRecv
								.getJSONArray("asignaturas");
						// Every element must be an object with all the keys below; a missing key
						// or wrong type throws, and the catch turns the whole result into null.
						for (int i = 0; i < array.length(); i++) {
							int codAsignatura = ((JSONObject) array
									.get(i)).getInt("codAsignatura");
							Double resultado = ((JSONObject) array
									.get(i)).getDouble("resultado");
							Double resultado_porcentaje = ((JSONObject) array
									.get(i))
									.getDouble("resultado_porcentaje");
							Double resultado_examen = ((JSONObject) array
									.get(i))
									.getDouble("resultado_examen");
							int correctas = ((JSONObject) array
									.get(i)).getInt("correctas");
							int erroneas = ((JSONObject) array
									.get(i)).getInt("erroneas");
							int sin_contestar = ((JSONObject) array
									.get(i)).getInt("sin_contestar");
							int anuladas = ((JSONObject) array
									.get(i)).getInt("anuladas");
							int dudadas = ((JSONObject) array
									.get(i)).getInt("dudadas");
							String sigla =  ((JSONObject) array
									.get(i)).getString("siglaAsignatura");
							String nombre =  ((JSONObject) array
									.get(i)).getString("nombreAsignatura");
							detalleSimulacro.add(new Asignatura(codAsignatura, sigla, nombre,
									resultado, resultado_porcentaje,
									resultado_examen, correctas, erroneas,
									sin_contestar, anuladas, dudadas));
						}
					} else {
						detalleSimulacro = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				detalleSimulacro = null;
			}

			return detalleSimulacro;
		}

		@Override
		protected void onPostExecute(ArrayList<Asignatura> detalleSimulacro) {
			rstask = null;

			// Only a non-null list opens the result screen and finishes this one; otherwise the
			// user stays on the answer sheet with the answers kept.
			if (detalleSimulacro != null) {
				Intent intent = new Intent(getBaseContext(), DetalleSimulacroActivity.class);
				intent.putExtra("idusuario", idUsuario);
				intent.putExtra("idSimulacro", idSimulacro);
				intent.putExtra("nombreSimulacro", nombreSimulacro);
				// DetalleSimulacroActivity reads "asignaturas" with getParcelableArrayList and
				// "resultado" with getSerializable, so the types must stay compatible.
				intent.putExtra("asignaturas", detalleSimulacro);
				intent.putExtra("resultado", this.simulacro);
				startActivity(intent);
				CorregirSimulacroActivity.this.finish();
			}
			// Runs on both branches, so the indicator is always cleared.
			getSherlock().setProgressBarIndeterminateVisibility(false);
			showProgress(false);

		}

		@Override
		protected void onCancelled() {
			rstask = null;
			getSherlock().setProgressBarIndeterminateVisibility(false);
			showProgress(false);
		}
	}
}
