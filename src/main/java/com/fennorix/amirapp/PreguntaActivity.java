/*
 * Runs a multiple-choice exam screen that reads an exam from the bundled asset "json/examen.json",
 * shows one question at a time and records the user's chosen answer for each question. The
 * activity keeps the current 0-based question index and a solutions map keyed by question index,
 * and cambiaPregunta is the single path that redraws a question and its answer buttons.
 * Previous/next buttons, horizontal swipes and taps in the sliding side list all end in
 * cambiaPregunta. The side list fragment reaches the activity through a static reference to mark
 * answered questions with a checked box. On finishing, the exam and solutions are passed in an
 * Intent to ResultadoActivity.
 */
package com.fennorix.amirapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fennorix.amirapp.beam.Examen;
import com.fennorix.amirapp.beam.Pregunta;
import com.fennorix.amirapp.beam.Respuesta;
import com.fennorix.amirapp.beam.SolucionExamen;
import com.fennorix.amirapp.beam.SolucionPregunta;
import com.fennorix.amirapp.utils.Constantes;
import com.fennorix.amirapp.utils.Utils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class PreguntaActivity extends SlidingFragmentActivity implements View.OnClickListener {

	private RelativeLayout relativeLayout;
	private MenuPFragment fragmentListaPreguntas;
	/**
	 * Static handle set in onCreate so MenuPFragment can reach the exam, the solutions and
	 * cambiaPregunta; the fragment methods depend on it being set first.
	 */
	private static PreguntaActivity preguntaActivity;
	private SlidingMenu menu;
	private GestureDetector gestureDetector;

	private LinearLayout preguntaLayout;

	private Button b_ant, b_sig, b_img, b_fin;

	/**
	 * 0-based index of the question on screen; the title and list labels show it plus one.
	 */
	private int preguntaActual;

	private JSONObject json;

	private Examen ex;
	/**
	 * Keyed by question index; a stored user answer of -1 means the question is unanswered.
	 */
	private SolucionExamen soluciones;
	private TextView tituloPregunta, textoPregunta;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preguntaActivity = this;

		// set the Behind View
		setBehindContentView(R.layout.lista_fragment);
		// A fresh fragment is added only on first creation; after recreation the fragment manager
		// has restored it, so it is looked up instead of being added twice.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			fragmentListaPreguntas = newInstance();
			t.replace(R.id.lista_fragment, fragmentListaPreguntas);
			t.commit();
		} else {
			fragmentListaPreguntas = (MenuPFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.lista_fragment);
		}

		 this.setSlidingActionBarEnabled(false);

		// customize the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_preguntas);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.lista_fragment);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		setContentView(R.layout.activity_pregunta);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		

		preguntaLayout = (LinearLayout) this.findViewById(R.id.preguntaLayout);

		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		relativeLayout = (RelativeLayout) this
				.findViewById(R.id.RelativeLayout1);
		// Both the outer layout and the question area forward touches to the same detector so a
		// swipe anywhere on the question changes it.
		relativeLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		preguntaLayout = (LinearLayout) this.findViewById(R.id.preguntaLayout);
		preguntaLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		b_ant = (Button) this.findViewById(R.id.b_anterior);
		b_ant.setOnClickListener(this);
		b_sig = (Button) this.findViewById(R.id.b_siguiente);
		b_sig.setOnClickListener(this);

		b_img = (Button) this.findViewById(R.id.b_imagen);
		b_img.setOnClickListener(this);

		b_fin = (Button) this.findViewById(R.id.b_fin);
		b_fin.setOnClickListener(this);

		tituloPregunta = new TextView(this);
		textoPregunta = new TextView(this);

		// The first question has no predecessor, so "previous" starts disabled.
		b_ant.setEnabled(false);
		preguntaActual = 0;

		// If reading or parsing the asset throws, the error is only printed and ex and soluciones
		// keep their earlier values.
		try {
			// Cargamos el JSON.
			json = Utils.loadJSONFromInputStream(this.getResources()
					.getAssets().open("json/examen.json"));
			ex = Examen.parseJSONtoExamen(json);

			// Inicializamos las soluciones.
			soluciones = new SolucionExamen(ex.getNumPreguntas());
			for (int i = 0; i < ex.getNumPreguntas(); i++) {
				// Each question gets a solution holding the index of its correct answer; the first
				// argument is preguntaActual, which is still 0 here.
				SolucionPregunta solucion = new SolucionPregunta(
						preguntaActual, dameRespuestaCorrecta(i));
				soluciones.getSolucionesMap().put(i, solucion);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onStart() {
		super.onStart();
		// Redraws the current question whenever the activity becomes visible, including the first
		// time after onCreate.
		cambiaPregunta(preguntaActual);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    this.getSupportMenuInflater().inflate(R.menu.pregunta, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		
		// Both the up arrow and the list menu item open the question list; unknown items return
		// false so other handlers can process them.
		switch(item.getItemId()){
			case android.R.id.home:
				menu.showMenu();
				break;
			case R.id.menuListaPreguntas:
				menu.showMenu();
				break;
			default:
				result = false;
				break;
		}
		return result;
	}
	
	public SlidingMenu getMenu() {
		return menu;
	}

	public void setMenu(SlidingMenu menu) {
		this.menu = menu;
	}

	public Examen getEx() {
		return ex;
	}

	public void setEx(Examen ex) {
		this.ex = ex;
	}

	public int getPreguntaActual() {
		return preguntaActual;
	}

	public void setPreguntaActual(int preguntaActual) {
		this.preguntaActual = preguntaActual;
	}

	public SolucionExamen getSol() {
		return soluciones;
	}

	public void setSol(SolucionExamen sol) {
		this.soluciones = sol;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_anterior:
			cambiaPregunta(preguntaActual - 1);
			break;
		// Finishing is confirmed in a non-cancelable dialog; only "Si" sends the exam and
		// solutions on and closes this activity, so back does not return to the exam.
		case R.id.b_fin:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("¿Seguro que quieres finalizar el examen?")
					.setTitle("Aviso")
					.setCancelable(false)
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							})
					.setPositiveButton("Si",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									Intent i = new Intent(getBaseContext(),
											ResultadoActivity.class);
									i.putExtra("SolucionExamen", soluciones);
									i.putExtra("Examen", ex);
									startActivity(i);
									finish();

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.b_siguiente:
			cambiaPregunta(preguntaActual + 1);
			break;
		case R.id.b_imagen:
			// Sends the current question's image path; the "imagen" extra is always 0 here.
			Intent i = new Intent(getBaseContext(), ImagenActivity.class);
			i.putExtra("imagen", Constantes.IMAGEN_LOCAL);
			i.putExtra("RutaImagen", ex.getPreguntas()
					.get(preguntaActual).getRutaImagen());
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the index of the first answer whose getCorrectaNum() is 1, or 0 when none is, e.g.
	 * flags [0,0,1,0] give 2.
	 */
	public int dameRespuestaCorrecta(int pregunta) {
		int res = 0;
		for (int i = 0; i < ex.getPreguntas().get(pregunta)
				.getRespuestas().size(); i++) {
			if (ex.getPreguntas().get(pregunta)
					.getRespuestas().get(i).getCorrectaNum() == Constantes.RESPUESTA_CORRECTA) {
				res = i;
				break;
			}
		}
		return res;
	}

	/**
	 * Funcion que devuelve true si una pregunta ha sido contestada y false en
	 * caso contario.
	 * 
	 * @param numPregunta
	 * @return Boolean
	 */
	public Boolean preguntaContestada(int numPregunta) {
		// Throws if the map has no entry for numPregunta; onCreate fills one entry per question.
		Boolean contestada = false;

		if (soluciones.getSolucionesMap().get(numPregunta)
				.getRespuestaUsuario() != Constantes.RESPUESTA_SIN_CONTESTAR) {
			contestada = true;
		}

		return contestada;
	}

	/**
	 * Button states are set before the range check, so an out-of-range index still updates them
	 * but leaves the shown question unchanged. With 10 questions, indice 9 disables "next", and
	 * indice 10 enables "previous" and disables "next" without redrawing.
	 */
	public void cambiaPregunta(int indice) {
		if (indice <= 0) {
			b_ant.setEnabled(false);
		} else {
			b_ant.setEnabled(true);
		}
		if (indice >= ex.getNumPreguntas() - 1) {
			b_sig.setEnabled(false);
		} else {
			b_sig.setEnabled(true);
		}

		if (indice >= 0 && indice <= ex.getNumPreguntas() - 1) {

			this.setTitle("Pregunta " + String.valueOf(indice + 1));
			preguntaActual = indice;

			// An empty image path means the question has no image, so the image button is
			// disabled.
			if (ex.getPreguntas().get(preguntaActual).getRutaImagen()
					.equals("")) {
				b_img.setEnabled(false);
			} else {
				b_img.setEnabled(true);
			}

			// The title and text views are reused across questions, so they must be detached
			// before being added again; a view can have only one parent.
			preguntaLayout.removeAllViews();

			tituloPregunta.setText("Pregunta "
					+ String.valueOf(preguntaActual + 1));
			tituloPregunta.setTextSize(23f);
			preguntaLayout.addView(tituloPregunta);

			textoPregunta.setText(ex.getPreguntas()
					.get(preguntaActual).getTexto());
			preguntaLayout.addView(textoPregunta);

			// A new listener per redraw restarts button ids at 0, so each button's id equals its
			// answer index.
			OyenteBotonesRespuestas oyente = new OyenteBotonesRespuestas(this);
			int numResp = ex.getPreguntas().get(preguntaActual)
					.getRespuestas().size();

			for (int i = 0; i < numResp; i++) {
				ToggleButton botonRespuesta = (ToggleButton) this
						.getLayoutInflater().inflate(
								R.layout.layout_boton_blanco, null);
				botonRespuesta
						.setText(String.valueOf(i + 1)
								+ " - "
								+ ex.getPreguntas()
										.get(preguntaActual).getRespuestas()
										.get(i).getTexto());
				// The same label is used for the on and off states so toggling does not change the
				// button text.
				botonRespuesta.setTextOn(String.valueOf(i + 1)
						+ " - "
						+ ex.getPreguntas().get(preguntaActual)
								.getRespuestas().get(i).getTexto());
				botonRespuesta.setTextOff(String.valueOf(i + 1)
						+ " - "
						+ ex.getPreguntas().get(preguntaActual)
								.getRespuestas().get(i).getTexto());

				// Re-checks the button whose index equals the answer already stored for this
				// question, so the choice survives navigation.
				if (soluciones.getSolucionesMap()
						.containsKey(preguntaActual)
						&& soluciones.getSolucionesMap()
								.get(preguntaActual).getRespuestaUsuario() == i) {
					botonRespuesta.setChecked(true);
				}

				oyente.anadeBoton(botonRespuesta);
				preguntaLayout.addView(botonRespuesta);
			}
			actualizaListaPreguntas();
		}
	}
	/**
	 * Rebuilds the side list so answered questions show a checked icon.
	 */
	public void actualizaListaPreguntas(){
		fragmentListaPreguntas.actualizaMenuPreguntas();
	}

	/**
	 * Turns horizontal flings into question changes.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Flings drifting more than 250 pixels vertically are ignored as non-horizontal.
				if (Math.abs(e1.getY() - e2.getY()) > Constantes.SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// A leftward fling of over 120 pixels at over 100 pixels per second goes to the
				// next question, a rightward one to the previous; e.g. x from 400 to 200 gives a
				// difference of 200, so it moves forward.
				if (e1.getX() - e2.getX() > Constantes.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Constantes.SWIPE_THRESHOLD_VELOCITY) {
					// Nos movemos a la derecha
					cambiaPregunta(preguntaActual + 1);
				} else if (e2.getX() - e1.getX() > Constantes.SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > Constantes.SWIPE_THRESHOLD_VELOCITY) {
					// Nos movemos a la izquierda
					cambiaPregunta(preguntaActual - 1);
				}
			} catch (NullPointerException e) {
				// e1 can be null for some flings; the exception is only printed.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on the down event lets the detector receive the rest of the gesture,
			// without which onFling is never called.
			return true;
		}
	}

	/**
	 * Makes the answer toggle buttons act as a single choice and writes the choice into the
	 * current question's solution.
	 */
	class OyenteBotonesRespuestas implements View.OnClickListener {
		private ArrayList<ToggleButton> botones = new ArrayList<ToggleButton>();
		private int id = 0;
		private PreguntaActivity activity = null;

		public OyenteBotonesRespuestas(PreguntaActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			for (int i = 0; i < botones.size(); i++) {
				// Every other button is unchecked and reset to text size 14, so at most one stays
				// checked.
				if (botones.get(i).getId() != v.getId()) {
					botones.get(i).setChecked(false);
					botones.get(i).setTextSize(14f);
				} else {
					// A checked button stores its id, which is its answer index; unchecking the
					// same button stores -1, marking the question unanswered again. Either way
					// the side list is refreshed.
					if (botones.get(i).isChecked()){
						activity.getSol().getSolucionesMap()
							.get(activity.getPreguntaActual())
							.setRespuestaUsuario(v.getId());
						activity.actualizaListaPreguntas();
					} else {
						activity.getSol().getSolucionesMap()
						.get(activity.getPreguntaActual())
						.setRespuestaUsuario(Constantes.RESPUESTA_SIN_CONTESTAR);
						activity.actualizaListaPreguntas();
					}
				}
			}
		}

		/**
		 * Ids are given in insertion order starting at 0, so buttons must be added in answer
		 * order.
		 */
		public void anadeBoton(ToggleButton boton) {
			botones.add(boton);
			boton.setOnClickListener(this);
			boton.setId(id);
			id++;
		}
	}
	public static final MenuPFragment newInstance() {
		MenuPFragment fragment = new MenuPFragment();
		return fragment;
	}
	
	public static class MenuPFragment extends SherlockListFragment implements AdapterView.OnItemClickListener {

		private PreguntasAdapter adapter;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			return inflater.inflate(R.layout.lista_lateral, null);
			
		}

		/**
		 * Builds the list only after the activity exists, since it reads the question count
		 * through the static activity reference; every entry starts with the unchecked icon.
		 */
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			adapter = new PreguntasAdapter(getActivity());
			for (int i = 0; i < PreguntaActivity.preguntaActivity.getEx().getNumPreguntas(); i++) {
				PreguntaItem si = new PreguntaItem("Pregunta " + String.valueOf(i+1),android.R.drawable.checkbox_off_background);
				adapter.add(si);
			}
			setListAdapter(adapter);
			getListView().setOnItemClickListener(this);
		}
		/**
		 * Clears and refills the list with one entry per question, choosing the checked icon when
		 * the stored answer is not -1.
		 */
		public void actualizaMenuPreguntas(){
			adapter.clear();
			for(int i = 0; i < PreguntaActivity.preguntaActivity.getEx().getNumPreguntas(); i++){
				PreguntaItem si;
				if(PreguntaActivity.preguntaActivity.getSol().getSolucionesMap().get(i).getRespuestaUsuario() == Constantes.RESPUESTA_SIN_CONTESTAR){
					si = new PreguntaItem("Pregunta " + String.valueOf(i+1),android.R.drawable.checkbox_off_background);
				} else {
					si = new PreguntaItem("Pregunta " + String.valueOf(i+1),android.R.drawable.checkbox_on_background);
				}
				adapter.add(si);
			}
			setListAdapter(adapter);
			getListView().setOnItemClickListener(this);
		}

		/**
		 * The tapped position is the 0-based question index; the list then closes with an
		 * animation and is refreshed.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PreguntaActivity.preguntaActivity.cambiaPregunta(position);
			PreguntaActivity.preguntaActivity.getMenu().showContent(true);
			actualizaMenuPreguntas();
		}


		public class PreguntaItem {
			public String tag;
			public int iconRes;

			public PreguntaItem(String tag, int iconRes) {
				this.tag = tag;
				this.iconRes = iconRes;
			}
		}

		public class PreguntasAdapter extends ArrayAdapter<PreguntaItem> {

			public PreguntasAdapter(Context context) {
				// Resource 0 is passed because getView inflates its own row layout.
				super(context, 0);
			}

			/**
			 * Reuses the recycled row when given one and fills its icon and title from the item.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.fila_pregunta, null);
				}
				ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
				icon.setImageResource(getItem(position).iconRes);
				TextView title = (TextView) convertView.findViewById(R.id.row_title);
				title.setText(getItem(position).tag);

				return convertView;
			}
	
			public void updateView(){
				this.notifyDataSetChanged();
			}
		}
	}
}
