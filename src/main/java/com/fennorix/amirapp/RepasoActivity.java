/*
 * Shows a finished exam in read-only review mode. onCreate reads Examen and SolucionExamen from
 * the launching Intent and builds the sliding question list, then renders question 0.
 * cambiaPregunta is the single rendering path: the buttons, horizontal flings and list-row taps
 * all call it with a new index. The nested static MenuPFragment reaches the activity through the
 * static repasoActivity field. onCreate sets that field before the fragment's onActivityCreated
 * runs, so the fragment can read the exam data there.
 */
package com.fennorix.amirapp;

import android.content.Context;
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
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class RepasoActivity extends SlidingFragmentActivity implements View.OnClickListener {

	private SlidingMenu menu;
	private MenuPFragment listaPreguntas;
	private Examen ex = null;
	private SolucionExamen soluciones;
	private int preguntaActual;
	private LinearLayout preguntaLayout = null;
	private TextView tituloPregunta;
	private TextView textoPregunta;
	private RelativeLayout relativeLayout;
	private GestureDetector gestureDetector;
	private Button b_ant;
	private Button b_sig;
	private Button b_img;
	private Button b_fin;
	/**
	 * Static reference to the latest instance, which the static nested fragment uses to read exam
	 * data and call cambiaPregunta; each new instance overwrites it.
	 */
	private static RepasoActivity repasoActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		repasoActivity = this;

		// Both extras must be present; if the Intent carries no extras, getExtras() returns null
		// and this line throws.
		ex = (Examen) getIntent().getExtras().get("Examen");
		soluciones = (SolucionExamen) getIntent().getExtras().get(
				"SolucionExamen");

		setBehindContentView(R.layout.lista_fragment);
		// Only a fresh start adds the fragment; after recreation the fragment manager has restored
		// it, so it is looked up by container id to avoid adding a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			listaPreguntas = newInstance();
			t.replace(R.id.lista_fragment, listaPreguntas);
			t.commit();
		} else {
			listaPreguntas = (MenuPFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.lista_fragment);
		}

		setSlidingActionBarEnabled(false);
		menu = new SlidingMenu(this);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_preguntas);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.lista_fragment);
		// TOUCHMODE_NONE stops swipes from opening the list, leaving horizontal flings to the
		// gesture detector for question navigation; the list opens only from the action bar items.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.activity_repaso);

		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		preguntaLayout = (LinearLayout) findViewById(R.id.preguntaLayout);
		gestureDetector = new GestureDetector(this, new MyGestureDetector());

		relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		// Both layouts feed the same detector, so a swipe works whether it starts on the question
		// content or on the surrounding area.
		relativeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		preguntaLayout = (LinearLayout) findViewById(R.id.preguntaLayout);
		preguntaLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		b_ant = (Button) findViewById(R.id.b_anterior);
		b_ant.setOnClickListener(this);
		b_sig = (Button) findViewById(R.id.b_siguiente);
		b_sig.setOnClickListener(this);
		b_img = (Button) findViewById(R.id.b_imagen);
		b_img.setOnClickListener(this);
		b_fin = (Button) findViewById(R.id.b_fin);
		b_fin.setText("Salir");
		b_fin.setOnClickListener(this);

		// These two views are created once and re-added on every question change after
		// removeAllViews.
		tituloPregunta = new TextView(this);
		textoPregunta = new TextView(this);

		b_ant.setEnabled(false);
		preguntaActual = 0;
		cambiaPregunta(preguntaActual);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.repaso, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home/up and the list item both open the question list; any other id returns false to
		// report the item as unhandled.
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			menu.showMenu();
			break;
		case R.id.menuListaPreguntas:
			menu.showMenu();
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open list; only a back press with the content showing leaves the
		// activity.
		if (menu.isMenuShowing()) {
			menu.showContent(true);
		} else {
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


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.b_anterior:
			cambiaPregunta(preguntaActual - 1);
			break;
		case R.id.b_siguiente:
			cambiaPregunta(preguntaActual + 1);
			break;
		case R.id.b_fin:
			finish();
			onBackPressed();
			break;
		case R.id.b_imagen:
			// The image button is enabled only when the current question's image path is
			// non-empty, so the path sent here is never empty.
			Intent i = new Intent(getBaseContext(), ImagenActivity.class);
			i.putExtra("imagen", Constantes.IMAGEN_LOCAL);
			i.putExtra("RutaImagen", ex.getPreguntas().get(preguntaActual)
					.getRutaImagen());
			startActivity(i);
			break;
		}
	}

	/**
	 * Returns the index of the first answer whose getCorrectaNum() is 1, e.g. flags [0,0,1,0] give
	 * 2; if no answer is marked it returns 0, so answer 1 is then shown as correct.
	 */
	public int dameRespuestaCorrecta(int pregunta) {
		int respuestaCorrecta = 0;
		for (int i = 0; i < ex.getPreguntas().get(pregunta).getRespuestas()
				.size(); i++) {
			if (ex.getPreguntas().get(pregunta).getRespuestas().get(i)
					.getCorrectaNum() == Constantes.RESPUESTA_CORRECTA) {
				respuestaCorrecta = i;
				break;
			}
		}
		return respuestaCorrecta;
	}

	/**
	 * An unanswered question has getRespuestaUsuario() of -1; the map must hold an entry for
	 * numPregunta or get() returns null and this throws.
	 */
	public Boolean preguntaContestada(int numPregunta) {
		return soluciones.getSolucionesMap().get(numPregunta)
				.getRespuestaUsuario() != Constantes.RESPUESTA_SIN_CONTESTAR;
	}

	/**
	 * Callers pass preguntaActual ± 1 unchecked; indices outside 0..getNumPreguntas()-1 return
	 * below without changing the question, though the button states are set first.
	 */
	public void cambiaPregunta(int ind) {
		if (ind <= 0)
			b_ant.setEnabled(false);
		else
			b_ant.setEnabled(true);

		// With 10 questions, index 9 disables "next" and index 0 disables "previous".
		if (ind >= ex.getNumPreguntas() - 1)
			b_sig.setEnabled(false);
		else
			b_sig.setEnabled(true);

		if (ind < 0 || ind > ex.getNumPreguntas() - 1)
			return;

		this.setTitle("Pregunta " + String.valueOf(ind + 1));
		preguntaActual = ind;

		if (this.ex.getPreguntas().get(preguntaActual).getRutaImagen()
				.equals(""))
			b_img.setEnabled(false);
		else
			b_img.setEnabled(true);

		// Clears the previous question's views so titles and answer buttons do not pile up.
		preguntaLayout.removeAllViews();

		tituloPregunta.setText("Pregunta " + String.valueOf(preguntaActual + 1));
		tituloPregunta.setTextSize(23);
		preguntaLayout.addView(tituloPregunta);

		textoPregunta.setText(this.ex.getPreguntas().get(preguntaActual)
				.getTexto());
		preguntaLayout.addView(textoPregunta);

		int numResp = this.ex.getPreguntas().get(preguntaActual).getRespuestas()
				.size();
		for (int i = 0; i < numResp; i++) {
			// Answers are drawn only when the solution map has an entry for this question;
			// otherwise just the title and text appear.
			if (this.soluciones.getSolucionesMap().containsKey(preguntaActual)) {

				int respSel = this.soluciones.getSolucionesMap()
						.get(preguntaActual).getRespuestaUsuario();

				ToggleButton botonRespuesta;

				// Colour rule: a chosen correct answer is green and checked, a chosen wrong one
				// red and checked, an unchosen correct one green, the rest white. With correct
				// answer 2 and choice 0, button 1 is red, button 3 green and the others white; a
				// choice of -1 matches no i, so only the correct one turns green.
				if (respSel == i) {
					if (respSel == dameRespuestaCorrecta(preguntaActual))
						botonRespuesta = (ToggleButton) getLayoutInflater()
								.inflate(R.layout.layout_boton_verde, null);
					else
						botonRespuesta = (ToggleButton) getLayoutInflater()
								.inflate(R.layout.layout_boton_rojo, null);
					botonRespuesta.setChecked(true);
				} else {
					if (i == dameRespuestaCorrecta(preguntaActual))
						botonRespuesta = (ToggleButton) getLayoutInflater()
								.inflate(R.layout.layout_boton_verde, null);
					else
						botonRespuesta = (ToggleButton) getLayoutInflater()
								.inflate(R.layout.layout_boton_blanco, null);
				}

				// ToggleButton shows textOn or textOff depending on its checked state, so all
				// three texts get the same label, e.g. "2 - " plus the answer text.
				botonRespuesta.setText(String.valueOf(i + 1)
						+ " - "
						+ this.ex.getPreguntas().get(preguntaActual)
								.getRespuestas().get(i).getTexto());
				botonRespuesta.setTextOn(String.valueOf(i + 1)
						+ " - "
						+ this.ex.getPreguntas().get(preguntaActual)
								.getRespuestas().get(i).getTexto());
				botonRespuesta.setTextOff(String.valueOf(i + 1)
						+ " - "
						+ this.ex.getPreguntas().get(preguntaActual)
								.getRespuestas().get(i).getTexto());

				// Disabled so the review cannot alter the stored answers.
				botonRespuesta.setEnabled(false);
				preguntaLayout.addView(botonRespuesta);

			}
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling with more than 250 px of vertical travel is treated as vertical and
				// ignored.
				if (Math.abs(e1.getY() - e2.getY()) > Constantes.SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// A right-to-left move of more than 120 px at over 100 px/s goes forward, e.g. X
				// 300→150 gives 150 and goes to the next question; the mirror move goes back.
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

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector keep receiving the rest of the gesture, so
			// onFling can fire.
			return true;
		}
	}


	/**
	 * Creates the fragment without arguments; its data comes through repasoActivity instead.
	 */
	public static final MenuPFragment newInstance() {
		MenuPFragment f = new MenuPFragment();
		return f;
	}

	public static class MenuPFragment extends SherlockListFragment implements
			AdapterView.OnItemClickListener {
		private PreguntasAdapter adapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.lista_lateral, null);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			adapter = new PreguntasAdapter(getActivity());

			// One row per question: an empty checkbox for an unanswered question (-1), a checked
			// box when the answer equals dameRespuestaCorrecta, and a close icon otherwise. Unlike
			// cambiaPregunta, it calls get(i) with no containsKey check, so every index needs a
			// map entry.
			for (int i = 0; i < repasoActivity.getEx().getNumPreguntas(); i++) {
				PreguntaItem si;
				if (repasoActivity.getSol().getSolucionesMap().get(i)
						.getRespuestaUsuario() == Constantes.RESPUESTA_SIN_CONTESTAR)
					si = new PreguntaItem("Pregunta " + String.valueOf(i + 1),
							android.R.drawable.checkbox_off_background);
				else if (repasoActivity.getSol().getSolucionesMap().get(i)
						.getRespuestaUsuario() == repasoActivity
						.dameRespuestaCorrecta(i))
					si = new PreguntaItem("Pregunta " + String.valueOf(i + 1),
							android.R.drawable.checkbox_on_background);
				else
					si = new PreguntaItem("Pregunta " + String.valueOf(i + 1),
							android.R.drawable.ic_menu_close_clear_cancel);

				adapter.add(si);
			}

			setListAdapter(adapter);
			getListView().setOnItemClickListener(this);
		}

		public class PreguntasAdapter extends ArrayAdapter<PreguntaItem> {

			public PreguntasAdapter(Context context) {
				// Resource 0 is passed because getView inflates fila_pregunta itself and reuses
				// convertView when it is recycled.
				super(context, 0);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.fila_pregunta, null);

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

		public class PreguntaItem {
			public String tag;
			public int iconRes;

			public PreguntaItem(String tag, int iconRes) {
				this.tag = tag;
				this.iconRes = iconRes;
			}
		}

		/**
		 * The row position equals the question index because rows were added in order 0..n-1;
		 * after the jump the list slides closed with animation.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			repasoActivity.cambiaPregunta(position);
			repasoActivity.getMenu().showContent(true);

		}
	}

}
