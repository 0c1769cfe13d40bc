/*
 * Runs the offline Mini MIR exam from start to end. The start screen's button starts
 * PreguntaActivity, answers are chosen with toggle buttons, and b_fin plus a confirmation lead to
 * ResultadoActivity, whose review button opens RepasoActivity. Each screen is built from the
 * Intent the previous one started, so the tests follow the data the app passes along. Helper
 * resultado answers questions 1 to 3 of the 6, giving fixed counts, colours and icons for the
 * result and review checks. A last test writes the Examen through a Parcel and reads it back.
 */
package com.fennorix.amirapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fennorix.amirapp.beam.Examen;
import com.fennorix.amirapp.beam.Pregunta;

/**
 * The offline Mini MIR exam from json/examen.json, its result and its
 * review, joined as the start screen opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniMirTest {

	private static ActivityController<PreguntaActivity> examen() {
		MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
		inicio.findViewById(R.id.button_minimir).performClick();
		// The exam is built from the Intent the start screen started, so it gets what that screen
		// put in.
		return Robolectric.buildActivity(PreguntaActivity.class, shadowOf(inicio).getNextStartedActivity()).setup();
	}

	/**
	 * Answer button i of the question shown; the title and the text come first.
	 */
	private static ToggleButton boton(View pantalla, int i) {
		return (ToggleButton) ((ViewGroup) pantalla.findViewById(R.id.preguntaLayout)).getChildAt(i + 2);
	}

	private static Intent termina(PreguntaActivity examen) {
		examen.findViewById(R.id.b_fin).performClick();
		// Confirming and then idling the main looper lets the finish and the start of the result
		// screen run before they are checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(examen.isFinishing());
		return shadowOf(examen).getNextStartedActivity();
	}

	/**
	 * Question 1 answered 3 (wrong), question 2 answered 2 and question 3 answered 3 (both right).
	 */
	private static ResultadoActivity resultado() {
		PreguntaActivity examen = examen().get();
		// Here an answer does not move on by itself; cambiaPregunta takes a zero-based index, so 1
		// and 2 are questions 2 and 3.
		boton(examen.getWindow().getDecorView(), 2).performClick();
		examen.cambiaPregunta(1);
		boton(examen.getWindow().getDecorView(), 1).performClick();
		examen.cambiaPregunta(2);
		boton(examen.getWindow().getDecorView(), 2).performClick();
		return Robolectric.buildActivity(ResultadoActivity.class, termina(examen)).setup().get();
	}

	private static int icono(ListAdapter lista, int fila) {
		ImageView icono = (ImageView) lista.getView(fila, null, null).findViewById(R.id.row_icon);
		// Robolectric's drawable shadow tells which resource the row icon was made from.
		return shadowOf(icono.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void examenConEleccionUnicaImagenYFin() {
		PreguntaActivity examen = examen().get();
		View pantalla = examen.getWindow().getDecorView();
		assertEquals("Pregunta 1", examen.getTitle());
		// Question 1 has no image, so the image button is disabled; on question 2 it is enabled.
		assertFalse(examen.findViewById(R.id.b_imagen).isEnabled());
		boton(pantalla, 0).performClick();
		boton(pantalla, 2).performClick();
		// Choosing option 3 unchecks option 1, so each question keeps one answer.
		assertFalse(boton(pantalla, 0).isChecked());
		assertTrue(boton(pantalla, 2).isChecked());

		examen.findViewById(R.id.b_siguiente).performClick();
		assertEquals("Pregunta 2", examen.getTitle());
		assertTrue(examen.findViewById(R.id.b_imagen).isEnabled());
		examen.findViewById(R.id.b_imagen).performClick();
		Intent imagen = shadowOf(examen).getNextStartedActivity();
		// The viewer started from question 2 receives 0 under imagen and must show a drawable 160
		// pixels wide.
		assertEquals(0, imagen.getIntExtra("imagen", -1));
		ImagenActivity visor = Robolectric.buildActivity(ImagenActivity.class, imagen).setup().get();
		assertEquals(160, ((ImageView) visor.findViewById(R.id.image)).getDrawable().getIntrinsicWidth());

		// Dragging from 100 to 400 goes back a question and from 400 to 100 goes forward; question
		// 1's answer is kept.
		Pruebas.desliza(examen.findViewById(R.id.preguntaLayout), 100, 400);
		assertEquals("Pregunta 1", examen.getTitle());
		assertTrue(boton(pantalla, 2).isChecked());
		Pruebas.desliza(examen.findViewById(R.id.preguntaLayout), 400, 100);
		assertEquals("Pregunta 2", examen.getTitle());
		examen.findViewById(R.id.b_anterior).performClick();
		// The menu item shows the sliding question list, one row per question, 6 in all.
		shadowOf(examen).clickMenuItem(R.id.menuListaPreguntas);
		assertTrue(examen.getMenu().isMenuShowing());
		ListAdapter lista = ((ListView) examen.findViewById(R.id.lista_fragment).findViewById(android.R.id.list)).getAdapter();
		assertEquals(6, lista.getCount());
		// Answered rows show the ticked box and blank ones the empty box; tapping option 3 again
		// on question 1 clears it and its icon turns empty.
		assertEquals(android.R.drawable.checkbox_on_background, icono(lista, 0));
		assertEquals(android.R.drawable.checkbox_off_background, icono(lista, 1));
		boton(pantalla, 2).performClick();
		assertEquals(android.R.drawable.checkbox_off_background, icono(lista, 0));

		assertEquals(ResultadoActivity.class.getName(), termina(examen).getComponent().getClassName());
	}

	@Test
	public void alGirarLaPantallaConservaLasRespuestas() {
		ActivityController<PreguntaActivity> controlador = examen();
		boton(controlador.get().getWindow().getDecorView(), 2).performClick();
		Pruebas.gira(controlador);
		assertTrue(boton(controlador.get().getWindow().getDecorView(), 2).isChecked());
		// getSolucionesMap is keyed by zero-based question index, and respuestaUsuario keeps the
		// index of the chosen button, 2 here.
		assertEquals(2, controlador.get().getSol().getSolucionesMap().get(0).getRespuestaUsuario());
	}

	@Test
	public void resultadoCuentaLasRespuestas() {
		ResultadoActivity resultado = resultado();
		// Child 1 of layoutEstadisticas holds all counts in one text: 6 questions, 3 answered by
		// resultado, 3 blank, 2 right and 1 wrong.
		String estadistica = ((TextView) ((ViewGroup) resultado.findViewById(R.id.layoutEstadisticas)).getChildAt(1)).getText().toString();
		assertEquals("Total preguntas: 6\n\nContestadas: 3\n\nEn blanco: 3\n\nAciertos: 2\n\nFallos: 1\n", estadistica);

		// The review button both finishes the result screen and starts RepasoActivity.
		resultado.findViewById(R.id.boton_repasar).performClick();
		assertTrue(resultado.isFinishing());
		assertEquals(RepasoActivity.class.getName(), shadowOf(resultado).getNextStartedActivity().getComponent().getClassName());
	}

	private static int color(View pantalla, int i) {
		// getCurrent picks the background drawable for the button's present state, so the colour
		// follows its checked state.
		return ((GradientDrawable) boton(pantalla, i).getBackground().getCurrent()).getColor().getDefaultColor();
	}

	@Test
	public void repasoConColoresEIconos() {
		ResultadoActivity resultado = resultado();
		resultado.findViewById(R.id.boton_repasar).performClick();
		RepasoActivity repaso = Robolectric.buildActivity(RepasoActivity.class, shadowOf(resultado).getNextStartedActivity()).setup().get();
		View pantalla = repaso.getWindow().getDecorView();

		// Question 1: chose 3, the right one is 1.
		assertEquals(0xFFE53935, color(pantalla, 2));
		assertTrue(boton(pantalla, 2).isChecked());
		// The right option that was not chosen gets light green, and an option neither chosen nor
		// right stays white.
		assertEquals(0xFFC8E6C9, color(pantalla, 0));
		assertEquals(0xFFFFFFFF, color(pantalla, 1));
		repaso.findViewById(R.id.b_siguiente).performClick();
		// Question 2: chose 2, which is right.
		assertEquals("Pregunta 2", repaso.getTitle());
		// A chosen option that is right gets the darker green.
		assertEquals(0xFF43A047, color(pantalla, 1));

		ListAdapter lista = ((ListView) repaso.findViewById(R.id.lista_fragment).findViewById(android.R.id.list)).getAdapter();
		// In the review list a wrong answer shows the cancel icon, a right one the ticked box, and
		// blank question 4 the empty box.
		assertEquals(android.R.drawable.ic_menu_close_clear_cancel, icono(lista, 0));
		assertEquals(android.R.drawable.checkbox_on_background, icono(lista, 1));
		assertEquals(android.R.drawable.checkbox_off_background, icono(lista, 3));

		repaso.findViewById(R.id.b_anterior).performClick();
		assertEquals("Pregunta 1", repaso.getTitle());
		Pruebas.desliza(repaso.findViewById(R.id.preguntaLayout), 100, 400);
		// On question 1 a swipe back stays there with b_anterior disabled; on the last, index 5,
		// b_siguiente is disabled.
		assertFalse(repaso.findViewById(R.id.b_anterior).isEnabled());
		repaso.cambiaPregunta(5);
		Pruebas.desliza(repaso.findViewById(R.id.preguntaLayout), 400, 100);
		assertFalse(repaso.findViewById(R.id.b_siguiente).isEnabled());
		// In review b_fin finishes at once, with no confirmation.
		repaso.findViewById(R.id.b_fin).performClick();
		assertTrue(repaso.isFinishing());
	}

	@Test
	public void elExamenViajaEnElIntentConSusPreguntasYRespuestas() {
		PreguntaActivity examen = examen().get();
		// A real Parcel round trip runs every Parcelable below Examen; setExtrasClassLoader lets
		// the extras find the app's classes when read back.
		Intent intent = new Intent().putExtra("Examen", examen.getEx());
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copia = Intent.CREATOR.createFromParcel(parcel);
		copia.setExtrasClassLoader(Examen.class.getClassLoader());
		Examen ex = copia.getParcelableExtra("Examen");

		assertEquals(6, ex.getNumPreguntas());
		Pregunta segunda = ex.getPreguntas().get(1);
		assertEquals("imagenes/ecg.png", segunda.getRutaImagen());
		assertEquals(4, segunda.getRespuestas().size());
		assertEquals("Fibrilación auricular", segunda.getRespuestas().get(1).getTexto());
		assertEquals(1, segunda.getRespuestas().get(1).getCorrectaNum());
		assertEquals(0, segunda.getRespuestas().get(0).getCorrectaNum());
		// Question 3 has 5 options while question 2 has 4, so the option count varies from
		// question to question.
		assertEquals(5, ex.getPreguntas().get(2).getRespuestas().size());
	}
}
