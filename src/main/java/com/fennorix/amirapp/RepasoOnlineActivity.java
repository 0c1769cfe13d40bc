/*
 * Shows a read-only review of the questions returned for idSimulacro and idUsuario, one question
 * at a time, with the user's answer and the correct one colored. You move between questions with
 * buttons, swipes or a sliding side list. onCreate starts RepasoSimulacroTask, whose onPostExecute
 * stores the full list in preguntas, creates the two side-menu fragments, builds the filter state
 * and shows question 0. The static fragment classes call back into the activity through the static
 * repasoActivity field. cambiaListadoPreguntas applies the filter flags in filtroGeneral and
 * filtroAsignaturas to rebuild listadoPreguntasFiltrado, and preguntaActual, the side-list
 * positions and cambiaPregunta all index that filtered list.
 */
package com.fennorix.amirapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fennorix.amirapp.beam.Asignatura;
import com.fennorix.amirapp.beam.Multimedia;
import com.fennorix.amirapp.beam.Pregunta;
import com.fennorix.amirapp.beam.Respuesta;
import com.fennorix.amirapp.utils.Constantes;
import com.fennorix.amirapp.utils.Utils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RepasoOnlineActivity extends SlidingFragmentActivity implements
		android.view.View.OnClickListener {
	/**
	 * Static handle that the static fragment classes and their listeners use to reach the running
	 * activity; it is set first thing in onCreate.
	 */
	public static RepasoOnlineActivity repasoActivity;
	private SlidingMenu menu;
	private MenuFiltro menuFiltro;
	private MenuPOFragment listaPreguntas;
	private Button b_ant, b_sig, b_img, b_fin;
	private TextView textoPregunta, tituloPregunta;
	private ArrayList<Asignatura> asignaturas;
	/**
	 * preguntas holds every downloaded question, and listadoPreguntasFiltrado holds the subset
	 * being shown. The filtered list is filled from preguntas or by a shallow clone, so both share
	 * the same Pregunta objects.
	 */
	private ArrayList<Pregunta> preguntas, listadoPreguntasFiltrado;
	/**
	 * Index into listadoPreguntasFiltrado, not into preguntas.
	 */
	private int preguntaActual;
	private ArrayList<FiltroAsignatura> filtroAsignaturas;
	/**
	 * One flag per Constantes.ARRAYFILTRO entry, read by position. Index 0 switches filtering on,
	 * 1 keeps correctly answered questions, 2 wrongly answered ones, 3 unanswered ones and 4
	 * marked ones, and 5 limits the result to subjects marked in filtroAsignaturas.
	 */
	private ArrayList<Boolean> filtroGeneral;
	private LinearLayout preguntaLayout;
	private SharedPreferences pref;
	private PowerManager.WakeLock wakelock;
	private int idSimulacro, idUsuario;
	private RepasoSimulacroTask rstask;
	private LoadImageUrlTask litask;
	private RelativeLayout relativeLayout;
	private GestureDetector gestureDetector;
	private ProgressDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		repasoActivity = this;
		setContentView(R.layout.activity_repaso);
		// The extras must be present, since getExtras() is dereferenced directly here and on the
		// next two lines.
		asignaturas = getIntent().getExtras().getParcelableArrayList(
				"asignaturas");
		idSimulacro = getIntent().getExtras().getInt("idSimulacro");
		idUsuario = getIntent().getExtras().getInt("idusuario");
		// cargamos datos wakelock
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The wake lock is only created when this preference is on. onPause, onResume and
		// onBackPressed test the same preference before touching wakelock, which stays null
		// otherwise.
		if (pref.getBoolean("checkbox_wakelock", false)) {
			PowerManager powerManager = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakelock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			// Acquired here and again in onResume: not counted, so one release in onPause frees it.
			wakelock.setReferenceCounted(false);
			Log.v("boolean wakelock", String.valueOf(pref.getBoolean(
					"checkbox_wakelock", false)));
			wakelock.acquire();
		}

		// Asociamos los botones de menu a la variable globales
		mDialog = new ProgressDialog(this);
		String message = getString(R.string.cargando);
		mDialog.setMessage(message);
		// Not cancelable, so the loading dialog closes only through showProgress(false).
		mDialog.setCancelable(false);

		b_ant = (Button) findViewById(R.id.b_anterior);
		b_ant.setOnClickListener(this);
		b_sig = (Button) findViewById(R.id.b_siguiente);
		b_sig.setOnClickListener(this);
		b_img = (Button) findViewById(R.id.b_imagen);
		b_img.setOnClickListener(this);
		b_fin = (Button) findViewById(R.id.b_fin);
		b_fin.setText("Salir");
		b_fin.setOnClickListener(this);

		// Both views are created once and re-added by cambiaPregunta each time a question is
		// displayed.
		tituloPregunta = new TextView(this);
		textoPregunta = new TextView(this);

		// Starts disabled because the first question shown is index 0; after that, cambiaPregunta
		// keeps both navigation buttons in step.
		b_ant.setEnabled(false);

		gestureDetector = new GestureDetector(this, new MyGestureDetector());

		relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		// Both layouts feed the same detector, so a swipe works whether it starts on the
		// background or on the question. Returning the detector's result, which is true on the
		// down event thanks to onDown, keeps the rest of the gesture arriving.
		relativeLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				}
				return false;
			}
		});

		preguntaLayout = (LinearLayout) findViewById(R.id.preguntaLayout);
		preguntaLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				}
				return false;
			}
		});

		setBehindContentView(R.layout.lista_fragment);
		// Only a fresh start downloads the questions; on recreation the existing fragments are
		// looked up in the fragment manager instead.
		if (savedInstanceState == null) {
			showProgress(true);
			rstask = new RepasoSimulacroTask();
			rstask.execute();
		} else {
			listaPreguntas = (MenuPOFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.lista_fragment);
			menuFiltro = (MenuFiltro) this.getSupportFragmentManager()
					.findFragmentById(R.id.lista_fragment_secundaria);
		}

		setSlidingActionBarEnabled(false);
		menu = new SlidingMenu(this);
		// The primary (left) menu holds the question list fragment and the secondary (right) menu
		// holds the filter fragment.
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setSecondaryShadowDrawable(R.drawable.secondary_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_preguntas);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.lista_fragment);
		menu.setSecondaryMenu(R.layout.lista_fragment_secundaria);
		// With swipe-to-open disabled, horizontal swipes reach the gesture detector, and the menus
		// open only from the action bar items handled in onOptionsItemSelected.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.repaso_online, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Both home and menuListaPreguntas open the question list; menuFiltro opens the filter menu.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			menu.showMenu();
			return true;
		case R.id.dialogComentario:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Shows the comment of the question currently displayed, looked up through
			// preguntaActual in the filtered list.
			builder.setMessage(
					listadoPreguntasFiltrado.get(preguntaActual)
							.getComentario()).setTitle(
					R.string.menu_comentario);

			AlertDialog alert = builder.create();
			alert.show();
			return true;
		case R.id.menuListaPreguntas:
			menu.showMenu();
			return true;
		case R.id.menuFiltro:
			menu.showSecondaryMenu();
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (pref.getBoolean("checkbox_wakelock", false)) {
			wakelock.release();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (pref.getBoolean("checkbox_wakelock", false)) {
			wakelock.acquire();
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes any open side menu. Only when both menus are closed does it release
		// the wake lock and leave.
		if (menu.isMenuShowing() || menu.isSecondaryMenuShowing()) {
			menu.showContent(true);

		} else {
			if (pref.getBoolean("checkbox_wakelock", false)) {
				wakelock.release();
			}
			finish();
			super.onBackPressed();
		}
	}

	public SlidingMenu getMenu() {
		return menu;
	}

	public void setMenu(SlidingMenu menu) {
		this.menu = menu;
	}

	public ArrayList<Asignatura> getAsignaturas() {
		return asignaturas;
	}

	public void setAsignaturas(ArrayList<Asignatura> asignaturas) {
		this.asignaturas = asignaturas;
	}

	/**
	 * Returns the filtered list, which is what the question-list fragment shows, so its row
	 * positions match the indexes cambiaPregunta expects.
	 */
	public ArrayList<Pregunta> getPreguntas() {
		return listadoPreguntasFiltrado;
	}

	public void setPreguntas(ArrayList<Pregunta> preguntas) {
		this.listadoPreguntasFiltrado = preguntas;
	}

	public int getPreguntaActual() {
		return preguntaActual;
	}

	public void setPreguntaActual(int preguntaActual) {
		this.preguntaActual = preguntaActual;
	}

	public ArrayList<FiltroAsignatura> getFiltroAsignaturas() {
		return filtroAsignaturas;
	}

	public void setFiltroAsignaturas(
			ArrayList<FiltroAsignatura> filtroAsignaturas) {
		this.filtroAsignaturas = filtroAsignaturas;
	}

	public ArrayList<Boolean> getFiltroGeneral() {
		return filtroGeneral;
	}

	public void setFiltroGeneral(ArrayList<Boolean> filtroGeneral) {
		this.filtroGeneral = filtroGeneral;
	}

	public MenuPOFragment getListaPreguntas() {
		return listaPreguntas;
	}

	public void setListaPreguntas(MenuPOFragment listaPreguntas) {
		this.listaPreguntas = listaPreguntas;
	}

	/**
	 * Precondition: preguntas is loaded and filtroGeneral and filtroAsignaturas are new empty
	 * lists, as onPostExecute guarantees, so add(i, ...) simply appends. Filtering starts off
	 * (index 0) with no subject restriction (index 5), every other category enabled and every
	 * subject unmarked. As a result, cambiaListadoPreguntas ends with a copy of all questions.
	 */
	public void inicializaFiltro() {
		int i;
		for (i = 0; i < Constantes.ARRAYFILTRO.length; i++) {
			if (i == Constantes.FILTRO_ASIGNATURAS || i == Constantes.FILTRO_GENERAL) {
				filtroGeneral.add(i, false);
			} else {
				filtroGeneral.add(i, true);
			}
		}
		for (i = 0; i < asignaturas.size(); i++) {
			filtroAsignaturas.add(new FiltroAsignatura(asignaturas.get(i)
					.getCodAsignatura(), false, asignaturas.get(i).getNombre()));
		}
		cambiaListadoPreguntas();
	}

	/**
	 * Downloads the questions off the UI thread and hands them to onPostExecute, which runs on the
	 * UI thread.
	 */
	public class RepasoSimulacroTask extends
			AsyncTask<Void, Void, ArrayList<Pregunta>> {

		@Override
		protected ArrayList<Pregunta> doInBackground(Void... params) {
			ArrayList<Pregunta> preguntas;
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("cmd", "repasa_simulacro"));
			parametros.add(new BasicNameValuePair("idusuario", String
					.valueOf(idUsuario)));
			parametros.add(new BasicNameValuePair("idSimulacro", String
					.valueOf(idSimulacro)));
			try {
				JSONObject jsonObjRecv = Utils.makeHttpRequest(
						Constantes.URL_SERVER,
						"GET", parametros);
				// A null response, a success value other than 1, or any exception (a missing
				// required key makes getInt or getString throw) all return null. onPostExecute
				// then closes the screen with a message.
				if (jsonObjRecv != null) {
					int success = jsonObjRecv.getInt("success");
					if (success == 1) {
						preguntas = new ArrayList<Pregunta>();
						JSONArray datos = jsonObjRecv.getJSONArray("preguntas");
						for (int i = 0; i < datos.length(); i++) {
							int codPregunta = ((JSONObject) datos.get(i))
									.getInt("codPregunta");
							int numPregunta = ((JSONObject) datos.get(i))
									.getInt("numPregunta");
							int codAsignatura = ((JSONObject) datos.get(i))
									.getInt("codAsignatura");
							String texto = ((JSONObject) datos.get(i))
									.getString("textoPregunta");
							// The comment and the marked flag are read with opt methods, so a
							// missing value does not abort parsing; optBoolean yields false when
							// the key is absent.
							String comentario = ((JSONObject) datos.get(i))
									.optString("comentarioPregunta");
							JSONArray arrayRespuestas = ((JSONObject) datos
									.get(i)).getJSONArray("respuestas");
							int respuestaUsuario = ((JSONObject) datos.get(i))
									.getInt("respuestaUsuario");
							Boolean preguntaMarcada = ((JSONObject) datos
									.get(i)).optBoolean("preguntaMarcada");
							ArrayList<Respuesta> respuestas = new ArrayList<Respuesta>();
							for (int j = 0; j < arrayRespuestas.length(); j++) {
								int numRespuesta = ((JSONObject) arrayRespuestas
										.get(j)).getInt("numRespuesta");
								String textoRespuesta = ((JSONObject) arrayRespuestas
										.get(j)).getString("textoRespuesta");
								Boolean respuestaCorrecta = ((JSONObject) arrayRespuestas
										.get(j))
										.getBoolean("respuestaCorrecta");
								// Adding at index j on a list that already holds j items is a
								// plain append, so answers keep the server's order.
								respuestas.add(j, new Respuesta(textoRespuesta,
										respuestaCorrecta, numRespuesta));
							}
							preguntas.add(
									i,
									new Pregunta(codPregunta, numPregunta,
											comentario, texto, respuestas,
											respuestaUsuario, codAsignatura,
											preguntaMarcada));
						}
						return preguntas;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Pregunta> preguntas) {
			rstask = null;
			if (preguntas != null) {
				RepasoOnlineActivity.this.preguntas = preguntas;

				// commit() only schedules each transaction to run later on the UI thread. The
				// filter lists built below are therefore populated before the fragments'
				// onActivityCreated reads getPreguntas and getFiltroGeneral.
				FragmentTransaction t = repasoActivity
						.getSupportFragmentManager().beginTransaction();
				listaPreguntas = newInstance();
				t.replace(R.id.lista_fragment, listaPreguntas);
				t.commit();
				// Inicializamos el menu secundario
				t = repasoActivity.getSupportFragmentManager()
						.beginTransaction();
				menuFiltro = newInstanceMenuFiltro();
				t.replace(R.id.lista_fragment_secundaria, menuFiltro);
				t.commit();

				// Fresh lists are required here, because inicializaFiltro appends by index and
				// assumes they are empty.
				filtroAsignaturas = new ArrayList<FiltroAsignatura>();
				filtroGeneral = new ArrayList<Boolean>();
				listadoPreguntasFiltrado = new ArrayList<Pregunta>();
				// inicializaFiltro ends by showing question 0 of the whole list.
				inicializaFiltro();
			} else {
				// Without questions there is nothing to review: the screen closes with a message.
				Toast.makeText(RepasoOnlineActivity.this, "No se ha podido cargar el simulacro", Toast.LENGTH_LONG).show();
				finish();
			}
			// The dialog is dismissed whether or not loading worked.
			showProgress(false);

		}

		@Override
		protected void onCancelled() {
			rstask = null;
			showProgress(false);
		}
	}

	/**
	 * Fetches the media entries for one question code, which onPostExecute opens.
	 */
	public class LoadImageUrlTask extends
			AsyncTask<Integer, Void, ArrayList<Multimedia>> {

		@Override
		protected ArrayList<Multimedia> doInBackground(Integer... params) {
			ArrayList<Multimedia> multimedia;
			int idPregunta = params[0];
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("cmd", "imagen"));
			parametros.add(new BasicNameValuePair("codPregunta", String
					.valueOf(idPregunta)));
			// On success with no entries the result stays an empty list, and on any failure it
			// becomes null; onPostExecute shows the same toast for both cases.
			multimedia = new ArrayList<Multimedia>();
			try {
				JSONObject jsonObjRecv = Utils.makeHttpRequest(
						Constantes.URL_SERVER,
						"GET", parametros);
				if (jsonObjRecv != null) {
					int success = jsonObjRecv.getInt("success");
					if (success == 1) {
						JSONArray jsonarray = jsonObjRecv
								.getJSONArray("multimedia");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonImage = jsonarray.getJSONObject(i);
							String path = jsonImage.getString("imagen");
							int type = jsonImage.getInt("multimediaType");
							String descripcion = jsonImage
									.getString("descripcionMultimedia");
							String fileContent = jsonImage
									.getString("fileContent");
							multimedia.add(new Multimedia(type, path,
									descripcion, fileContent));
						}
					} else {
						multimedia = null;
					}
				} else {
					multimedia = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				multimedia = null;
			}
			return multimedia;
		}

		@Override
		protected void onPostExecute(ArrayList<Multimedia> multimedia) {
			litask = null;
			showProgress(false);
			if (multimedia != null) {
				// More than one entry opens the gallery with the whole list and the question
				// code, which the gallery fetches its images by. Exactly one opens
				// ImagenActivity with only the question code. An empty list or null shows the
				// unavailable toast.
				if (multimedia.size() > 1) {
					Intent i = new Intent(getBaseContext(),
							ImagenesGalleryActivity.class);
					i.putExtra("url_multimedia", multimedia);
					i.putExtra("codPregunta", listadoPreguntasFiltrado.get(
							preguntaActual).getIdPregunta());
					startActivity(i);
				} else if (multimedia.size() == 1) {
					Intent i = new Intent(getBaseContext(),
							ImagenActivity.class);
					i.putExtra("imagen", Constantes.IMAGEN_SERVIDOR);
					int codPregunta = listadoPreguntasFiltrado.get(
							preguntaActual).getIdPregunta();
					i.putExtra("codPregunta", codPregunta);
					startActivity(i);
				} else {
					Toast.makeText(RepasoOnlineActivity.this,
							R.string.error_imagen_no_disponible,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RepasoOnlineActivity.this, R.string.error_imagen_no_disponible,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			showProgress(false);
			litask = null;
		}
	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_anterior:
			// At the edges cambiaPregunta receives an out-of-range index; it then only updates the
			// button states and leaves the displayed question unchanged.
			cambiaPregunta(preguntaActual - 1);
			break;
		case R.id.b_siguiente:
			cambiaPregunta(preguntaActual + 1);
			break;
		case R.id.b_imagen:
			showProgress(true);
			litask = new LoadImageUrlTask();
			// The task's onPostExecute opens the image, so the screen does not wait on the network.
			litask.execute(listadoPreguntasFiltrado.get(preguntaActual)
					.getIdPregunta());
			break;

		case R.id.b_fin:
			// onBackPressed after finish also releases the wake lock when the preference is on,
			// provided no side menu is open.
			finish();
			onBackPressed();
			break;
		}
	}

	/**
	 * Names follow the order of asignaturas, as do the flags from arrayFiltroAsignaturas, because
	 * inicializaFiltro built filtroAsignaturas in that order. A dialog item index therefore points
	 * to the same subject in both arrays.
	 */
	public CharSequence[] arrayNombreAsignaturas() {

		String[] arrayAsignaturas = new String[asignaturas.size()];
		for (int i = 0; i < asignaturas.size(); i++) {
			arrayAsignaturas[i] = asignaturas.get(i).getNombre();
		}
		return arrayAsignaturas;
	}

	public boolean[] arrayFiltroAsignaturas() {
		boolean[] arrayFiltro = new boolean[filtroAsignaturas.size()];
		for (int i = 0; i < filtroAsignaturas.size(); i++) {
			arrayFiltro[i] = filtroAsignaturas.get(i).isAsignaturaMarcada();

		}
		return arrayFiltro;
	}

	/**
	 * Finds the question in the full list whose numPregunta - 1 equals the argument, then returns
	 * the 1-based position of its first correct answer. It returns 0 when no question matches or
	 * none of its answers is correct, since -1 + 1 = 0. Example: answers [false, true, false] stop
	 * at i = 1 and return 2, which is comparable with getRespuestaUsuario.
	 */
	public int dameRespuestaCorrecta(int pregunta) {
		int i;
		int respuestaCorrecta = -1;
		for (int j = 0; j < preguntas.size(); j++) {
			if (preguntas.get(j).getNumPregunta() - 1 == pregunta) {
				for (i = 0; i < preguntas.get(j).getRespuestas().size(); i++) {
					if (preguntas.get(j).getRespuestas().get(i).getCorrecta()) {
						respuestaCorrecta = i;
						break;
					}
				}
				break;
			}
		}
		return respuestaCorrecta + 1;
	}

	/**
	 * True only when a question numbered numPregunta + 1 has a nonzero respuestaUsuario; 0 means
	 * unanswered, and no match also yields false.
	 */
	public Boolean preguntaContestada(int numPregunta) {
		for (int j = 0; j < preguntas.size(); j++) {
			if (preguntas.get(j).getNumPregunta() - 1 == numPregunta) {
				if (preguntas.get(j).getRespuestaUsuario() != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public void cambiaPregunta(int indice) {
		// Example with 5 filtered questions: indice 4 enables previous, disables next and shows
		// the fifth question. indice 5 sets the same button states but draws nothing, because it
		// fails the range check below.
		if (indice <= 0) {
			b_ant.setEnabled(false);
		} else {
			b_ant.setEnabled(true);
		}

		if (indice >= listadoPreguntasFiltrado.size() - 1) {
			b_sig.setEnabled(false);
		} else {
			b_sig.setEnabled(true);
		}

		// Evitamos posibles errores desactivanco la navegación al principio o
		// al final del listado de preguntas
		if ((indice >= 0) && (indice <= listadoPreguntasFiltrado.size() - 1)) {
			setTitle("Pregunta "
					+ listadoPreguntasFiltrado.get(indice).getNumPregunta());
			getSupportActionBar()
					.setSubtitle(dameNombreAsignatura(indice));
			ToggleButton botonRespuesta;
			preguntaActual = indice;
			// Clearing first detaches the reused title and text views before they are added again;
			// adding a view that still has a parent throws.
			preguntaLayout.removeAllViews();
			tituloPregunta.setText("Pregunta "
					+ listadoPreguntasFiltrado.get(preguntaActual)
							.getNumPregunta());
			tituloPregunta.setTextSize(23);
			preguntaLayout.addView(tituloPregunta);
			textoPregunta.setText(listadoPreguntasFiltrado
					.get(preguntaActual).getTexto());
			preguntaLayout.addView(textoPregunta);
			int numResp = listadoPreguntasFiltrado.get(preguntaActual)
					.getRespuestas().size();
			for (int i = 0; i < numResp; i++) {
				if (listadoPreguntasFiltrado.get(preguntaActual).getRespuestas()
						.get(i) != null) {
					// The user's chosen answer is green if correct and red if not, and shown
					// checked. The correct answer, when not chosen, is green and unchecked, and
					// all others are white. Example: user chose 3 and the correct answer is 2, so
					// button 3 is red and checked, button 2 is green, and the rest are white.
					if (listadoPreguntasFiltrado.get(preguntaActual)
							.getRespuestaUsuario() == i + 1) {
						if (listadoPreguntasFiltrado.get(preguntaActual)
								.getRespuestaUsuario() == dameRespuestaCorrecta(listadoPreguntasFiltrado
								.get(preguntaActual).getNumPregunta() - 1)) {
							botonRespuesta = (ToggleButton) getLayoutInflater()
									.inflate(R.layout.layout_boton_verde, null);
						} else {
							botonRespuesta = (ToggleButton) getLayoutInflater()
									.inflate(R.layout.layout_boton_rojo, null);
						}
						botonRespuesta.setChecked(true);
					} else if (i + 1 == dameRespuestaCorrecta(listadoPreguntasFiltrado
							.get(preguntaActual).getNumPregunta() - 1)) {
						botonRespuesta = (ToggleButton) getLayoutInflater()
								.inflate(R.layout.layout_boton_verde, null);
					} else {
						botonRespuesta = (ToggleButton) getLayoutInflater()
								.inflate(R.layout.layout_boton_blanco, null);
					}
					botonRespuesta.setText(String.valueOf(i + 1)
							+ " - "
							+ listadoPreguntasFiltrado.get(preguntaActual)
									.getRespuestas().get(i).getTexto());
					botonRespuesta.setTextOn(String.valueOf(i + 1)
							+ " - "
							+ listadoPreguntasFiltrado.get(preguntaActual)
									.getRespuestas().get(i).getTexto());
					botonRespuesta.setTextOff(String.valueOf(i + 1)
							+ " - "
							+ listadoPreguntasFiltrado.get(preguntaActual)
									.getRespuestas().get(i).getTexto());
					// Buttons are disabled because this screen only shows answers and never
					// records them.
					botonRespuesta.setEnabled(false);
					preguntaLayout.addView(botonRespuesta);
				}
			}
		}
	}

	/**
	 * Returns 0 only when filtering is on and nothing matched. In that case the list is reset to a
	 * full copy, leaving the caller to decide whether to switch index 0 off. Otherwise it returns
	 * 1. Either way it shows the first question of the resulting list.
	 */
	public int cambiaListadoPreguntas() {
		int i;
		if (filtroGeneral.get(Constantes.FILTRO_GENERAL)) {
			listadoPreguntasFiltrado.clear();
			// With index 5 on, a question is passed to aplicaFiltroGeneral once for every marked
			// filtroAsignaturas entry with the same subject code. If no subject is marked, nothing
			// is added.
			if (filtroGeneral.get(Constantes.FILTRO_ASIGNATURAS)) {
				for (int i2 = 0; i2 < preguntas.size(); i2++) {
					for (i = 0; i < filtroAsignaturas.size(); i++) {
						if ((preguntas.get(i2).getCodAsignatura() == filtroAsignaturas
								.get(i).getCodAsignatura())
								&& filtroAsignaturas.get(i)
										.isAsignaturaMarcada()) {
							aplicaFiltroGeneral(i2);
						}
					}
				}
			} else {
				for (int i2 = 0; i2 < preguntas.size(); i2++) {
					aplicaFiltroGeneral(i2);
				}
			}
			if (listadoPreguntasFiltrado.isEmpty()) {
				// ArrayList.clone is shallow, so the copy shares the Pregunta objects in
				// preguntas.
				listadoPreguntasFiltrado = (ArrayList<Pregunta>) preguntas
						.clone();
				i = 0;
			} else {
				i = 1;
			}
		} else {
			listadoPreguntasFiltrado = (ArrayList<Pregunta>) preguntas.clone();
			i = 1;
		}
		cambiaPregunta(0);
		return i;
	}

	/**
	 * pregunta indexes the filtered list. The method returns null when no subject in asignaturas
	 * has the question's code.
	 */
	public String dameNombreAsignatura(int pregunta) {
		for (int i = 0; i < asignaturas.size(); i++) {
			if ((listadoPreguntasFiltrado.get(pregunta).getCodAsignatura() == asignaturas
					.get(i).getCodAsignatura())) {
				return asignaturas.get(i).getNombre();
			}
		}
		return null;
	}

	/**
	 * i indexes preguntas. A question is appended once, at the first enabled category it matches
	 * (say unanswered, even when it is marked too). preguntaContestada and
	 * dameRespuestaCorrecta look up the question numbered i + 1, so these checks describe position
	 * i only when numbering follows list order.
	 */
	public void aplicaFiltroGeneral(int i) {
		if (filtroGeneral.get(Constantes.FILTRO_BLANCOS)) {
			if (!preguntaContestada(i)) {
				listadoPreguntasFiltrado.add(preguntas.get(i));
				return;
			}
		}
		if (filtroGeneral.get(Constantes.FILTRO_ACIERTOS)) {
			if (preguntas.get(i).getRespuestaUsuario() == dameRespuestaCorrecta(i)
					&& preguntaContestada(i)) {
				listadoPreguntasFiltrado.add(preguntas.get(i));
				return;
			}
		}
		if (filtroGeneral.get(Constantes.FILTRO_FALLOS)) {
			if (preguntas.get(i).getRespuestaUsuario() != dameRespuestaCorrecta(i)
					&& preguntaContestada(i)) {
				listadoPreguntasFiltrado.add(preguntas.get(i));
				return;
			}
		}
		if (filtroGeneral.get(Constantes.FILTRO_MARCADAS)) {
			if (preguntas.get(i).getPreguntaMarcada()) {
				listadoPreguntasFiltrado.add(preguntas.get(i));
			}
		}
	}

	public static final MenuPOFragment newInstance() {
		MenuPOFragment f = new MenuPOFragment();
		return f;
	}

	/**
	 * Primary side menu listing the filtered questions. It reads all its data through the static
	 * repasoActivity.
	 */
	public static class MenuPOFragment extends ListFragment implements
			AdapterView.OnItemClickListener {
		private PreguntasAdapter adapter;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.lista_lateral, null);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			adapter = new PreguntasAdapter(getActivity());

			// Icon rule: respuestaUsuario 0 gets an empty checkbox, an answer equal to
			// dameRespuestaCorrecta gets a checked one, and anything else gets the cancel icon.
			for (int i = 0; i < repasoActivity.getPreguntas().size(); i++) {
				PreguntaItem si;
				if (repasoActivity.getPreguntas().get(i).getRespuestaUsuario() == 0) {
					si = new PreguntaItem("Pregunta "
							+ repasoActivity.getPreguntas().get(i)
									.getNumPregunta(),
							android.R.drawable.checkbox_off_background);
				} else if (repasoActivity.getPreguntas().get(i)
						.getRespuestaUsuario() == repasoActivity
						.dameRespuestaCorrecta(repasoActivity.getPreguntas()
								.get(i).getNumPregunta() - 1)) {
					si = new PreguntaItem("Pregunta "
							+ repasoActivity.getPreguntas().get(i)
									.getNumPregunta(),
							android.R.drawable.checkbox_on_background);
				} else {
					si = new PreguntaItem("Pregunta "
							+ repasoActivity.getPreguntas().get(i)
									.getNumPregunta(),
							android.R.drawable.ic_menu_close_clear_cancel);
				}
				adapter.add(si);
			}

			setListAdapter(adapter);
			getListView().setOnItemClickListener(this);
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is an index into the filtered list, the same index cambiaPregunta
			// expects; the menu then closes to reveal the question.
			repasoActivity.cambiaPregunta(position);
			repasoActivity.getMenu().showContent(true);

		}

		public class PreguntasAdapter extends ArrayAdapter<PreguntaItem> {

			public PreguntasAdapter(Context context) {
				// Resource 0 is passed because getView always inflates fila_pregunta itself.
				super(context, 0);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycles an existing row view when the list supplies one and only sets its icon
				// and text.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.fila_pregunta, null);
				}
				ImageView icon = (ImageView) convertView
						.findViewById(R.id.row_icon);
				icon.setImageResource(getItem(position).iconRes);
				TextView title = (TextView) convertView
						.findViewById(R.id.row_title);
				title.setText(getItem(position).tag);
				return convertView;
			}

			public void updateView() {
				notifyDataSetChanged();
			}
		}

		/**
		 * Rebuilds the rows after the filtered list changes. It repeats the icon rule of
		 * onActivityCreated, so the two must be kept in agreement.
		 */
		public void actualizaMenuPreguntas() {
			adapter.clear();
			for (int i = 0; i < repasoActivity.getPreguntas().size(); i++) {
				if (repasoActivity.getPreguntas().get(i).getRespuestaUsuario() == 0) {
					PreguntaItem si = new PreguntaItem(
							"Pregunta "
									+ String.valueOf(repasoActivity
											.getPreguntas().get(i)
											.getNumPregunta()),
							android.R.drawable.checkbox_off_background);
					adapter.add(si);
				} else if (repasoActivity.getPreguntas().get(i)
						.getRespuestaUsuario() == repasoActivity
						.dameRespuestaCorrecta(repasoActivity.getPreguntas()
								.get(i).getNumPregunta() - 1)) {
					PreguntaItem si = new PreguntaItem(
							"Pregunta "
									+ String.valueOf(repasoActivity
											.getPreguntas().get(i)
											.getNumPregunta()),
							android.R.drawable.checkbox_on_background);
					adapter.add(si);
				} else {
					PreguntaItem si = new PreguntaItem(
							"Pregunta "
									+ String.valueOf(repasoActivity
											.getPreguntas().get(i)
											.getNumPregunta()),
							android.R.drawable.ic_menu_close_clear_cancel);
					adapter.add(si);
				}

			}
			setListAdapter(adapter);
			getListView().setOnItemClickListener(this);
		}

		public class PreguntaItem {
			public String tag;
			public int iconRes;

			public PreguntaItem(String tag, int iconRes) {
				this.tag = tag;
				this.iconRes = iconRes;
			}
		}
	}

	public static final MenuFiltro newInstanceMenuFiltro() {
		MenuFiltro f = new MenuFiltro();
		return f;
	}

	/**
	 * Secondary side menu with one checkbox row per Constantes.ARRAYFILTRO entry; tapping a row
	 * toggles the matching filtroGeneral flag.
	 */
	public static class MenuFiltro extends ListFragment implements
			AdapterView.OnItemClickListener {
		private FiltroAdapter adapter;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.lista_lateral, null);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			adapter = new FiltroAdapter(getActivity());
			for (int i = 0; i < Constantes.ARRAYFILTRO.length; i++) {
				// filtroActivo is always true here, but getView overwrites every checkbox with
				// filtroGeneral.get(position). The rows therefore always reflect filtroGeneral,
				// which must hold an entry for each row by the time the rows are drawn.
				if (repasoActivity.getFiltroGeneral().isEmpty()) {
					if (i == Constantes.ARRAYFILTRO.length - 1) {
						FiltroItem si = new FiltroItem(Constantes.ARRAYFILTRO[i],
								i, true, false);
						adapter.add(si);
					} else {
						FiltroItem si = new FiltroItem(Constantes.ARRAYFILTRO[i],
								i, true, true);
						adapter.add(si);
					}
				} else {
					FiltroItem si = new FiltroItem(Constantes.ARRAYFILTRO[i],
							i, true, repasoActivity.getFiltroGeneral().get(i));
					adapter.add(si);
				}
			}
			setListAdapter(adapter);
			getListView().setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The holder was attached to the row view by FiltroAdapter.getView.
			ViewHolder holder = (ViewHolder) view.getTag();
			boolean[] arrayFiltro = repasoActivity.arrayFiltroAsignaturas();
			CharSequence[] arrayAsignaturas = repasoActivity
					.arrayNombreAsignaturas();
			// The subject dialog opens only when row 5 is being switched on. The dialog does not
			// block, so the toggle and recalculation below run at once with the current subject
			// marks, and each mark in the dialog recomputes the list again.
			boolean eligiendo = position == Constantes.FILTRO_ASIGNATURAS && repasoActivity.getFiltroGeneral().get(position) == false;
			if (eligiendo) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this.getActivity());
				builder.setTitle("Filtro por Asignaturas");
				builder.setMultiChoiceItems(arrayAsignaturas, arrayFiltro,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item, boolean isChecked) {
								// The item index maps onto filtroAsignaturas because the dialog
								// arrays were built in the same order. The listener then
								// recomputes the filtered list and shows its question 0, the
								// whole list when nothing matches.
								repasoActivity.getFiltroAsignaturas()
										.get(item)
										.setAsignaturaMarcada(isChecked);
								repasoActivity.cambiaListadoPreguntas();
								repasoActivity.getListaPreguntas().actualizaMenuPreguntas();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}

			if (repasoActivity.getFiltroGeneral().get(position)) {
				repasoActivity.getFiltroGeneral().set(position, false);
				holder.chkEstado.setChecked(false);
			} else {
				repasoActivity.getFiltroGeneral().set(position, true);
				holder.chkEstado.setChecked(true);
			}
			// Example: with filtering on and only row 2 left, row 2 is switched off. Nothing is
			// added, the method returns 0, index 0 is switched off and the full list comes back
			// with a toast. When row 5 has just been switched on, its subjects are still being
			// chosen in the dialog: the full list shows and filtering stays on.
			if (repasoActivity.cambiaListadoPreguntas() == 0 && !eligiendo) {
				repasoActivity.getFiltroGeneral().set(Constantes.FILTRO_GENERAL, false);
				((ViewHolder) parent.getChildAt(Constantes.FILTRO_GENERAL).getTag()).chkEstado
						.setChecked(false);
				Toast.makeText(
						getActivity(),
						"El filtro se ha desactivado porque no devuelve ningún resultado",
						Toast.LENGTH_SHORT).show();
			}
			// The question-list menu is rebuilt because the filtered list it shows may have
			// changed.
			repasoActivity.getListaPreguntas().actualizaMenuPreguntas();
		}

		/**
		 * Row data for the filter menu. Only tag and filtroActivo are read, by getView.
		 */
		public class FiltroItem {
			public String tag;
			public int id;
			public boolean filtroActivo, asignaturas;

			public FiltroItem(String tag, int id, boolean filtroActivo, boolean asignaturas) {
				this.asignaturas = asignaturas;
				this.tag = tag;
				this.id = id;
				this.filtroActivo = filtroActivo;
			}
		}

		public class FiltroAdapter extends ArrayAdapter<FiltroItem> {

			public FiltroAdapter(Context context) {
				super(context, 0);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.fila_filtro, null);
					holder = new ViewHolder();
					holder.chkEstado = (CheckBox) convertView
							.findViewById(R.id.checkboxFiltro);
					holder.chkEstado
							.setChecked(getItem(position).filtroActivo);
					holder.nombre = (TextView) convertView
							.findViewById(R.id.textViewFiltro);
					holder.nombre.setText(getItem(position).tag);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Always applied, including for recycled rows, so a row never keeps the checkbox
				// state of the row it was recycled from.
				holder.chkEstado.setChecked(repasoActivity.getFiltroGeneral()
						.get(position));
				return convertView;
			}

			public void updateView() {
				notifyDataSetChanged();
			}
		}

		static class ViewHolder {
			TextView nombre;
			CheckBox chkEstado;
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Flings that move more than 250 pixels vertically are ignored. A horizontal move
				// over 120 pixels at more than 100 pixels per second changes question. Example: x
				// moving from 400 to 250 is 150 leftward, which shows the next question.
				if (Math.abs(e1.getY() - e2.getY()) > Constantes.SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// right to left swipe
				if (e1.getX() - e2.getX() > Constantes.SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > Constantes.SWIPE_THRESHOLD_VELOCITY) {
					cambiaPregunta(preguntaActual + 1);
				} else if (e2.getX() - e1.getX() > Constantes.SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > Constantes.SWIPE_THRESHOLD_VELOCITY) {
					cambiaPregunta(preguntaActual - 1);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Per-subject filter state, built by inicializaFiltro from asignaturas with every subject
	 * unmarked, and toggled by the subject dialog in MenuFiltro.
	 */
	public class FiltroAsignatura {
		private int codAsignatura;
		private boolean asignaturaMarcada;
		private String nombre;

		public FiltroAsignatura(int codAsignatura, boolean asignaturaMarcada,
				String nombre) {
			this.codAsignatura = codAsignatura;
			this.asignaturaMarcada = asignaturaMarcada;
			this.nombre = nombre;
		}

		public int getCodAsignatura() {
			return codAsignatura;
		}

		public void setCodAsignatura(int codAsignatura) {
			this.codAsignatura = codAsignatura;
		}

		public boolean isAsignaturaMarcada() {
			return asignaturaMarcada;
		}

		public void setAsignaturaMarcada(boolean asignaturaMarcada) {
			this.asignaturaMarcada = asignaturaMarcada;
		}

		public String getNombre() {
			return nombre;
		}

		public void setNombre(String nombre) {
			this.nombre = nombre;
		}
	}

	/**
	 * Showing is unconditional, while hiding happens only if the dialog is currently showing, so
	 * extra calls with false do nothing.
	 */
	private void showProgress(final boolean show) {
		if (show) {
			mDialog.show();
		} else if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

}
