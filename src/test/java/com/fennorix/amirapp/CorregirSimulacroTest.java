/*
 * Drives the correction of simulacro 3 through the real screens. The menu's correct button leads
 * to ListaCorregirSimulacrosActivity, tapping its first row starts CorregirSimulacroActivity, and
 * confirming the end leads to DetalleSimulacroActivity with the marks. setUp calls
 * Pruebas.servidor and opens the menu afresh for each test, and the flows rely on the lists and
 * marks returned for user 1. Some tests build the answer sheet straight from an Intent, to check
 * rotation and a rejected simulacro 99 without going through the lists.
 */
package com.fennorix.amirapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennorix.amirapp.beam.Simulacro;

/**
 * Correcting a simulacro, from the student menu to the graded detail, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CorregirSimulacroTest {

	private MenuAlumnoActivity menu;

	@Before
	public void setUp() throws Exception {
		Pruebas.servidor();
		menu = Pruebas.menuAlumno();
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Simulacro> lista(int boton, String extra) throws Exception {
		menu.findViewById(boton).performClick();
		return (ArrayList<Simulacro>) Pruebas.siguientePantalla(menu).getSerializableExtra(extra);
	}

	/**
	 * Opens the answer sheet as a user would: the list screen is built from the menu's Intent, and
	 * tapping its first row must finish the list before the sheet's Intent is taken from it.
	 */
	private CorregirSimulacroActivity hoja() throws Exception {
		menu.findViewById(R.id.button_corregir_simulacros).performClick();
		ListaCorregirSimulacrosActivity lista = Robolectric.buildActivity(ListaCorregirSimulacrosActivity.class,
				Pruebas.siguientePantalla(menu)).setup().get();
		shadowOf((ListView) lista.findViewById(R.id.listViewSimulacros)).performItemClick(0);
		assertTrue(lista.isFinishing());
		return Robolectric.buildActivity(CorregirSimulacroActivity.class, shadowOf(lista).getNextStartedActivity()).setup().get();
	}

	private static ToggleButton boton(CorregirSimulacroActivity hoja, int i) {
		// Child i of preguntaLayout is option i+1 of the question shown; here the layout holds
		// only the option buttons, 4 for simulacro 3.
		return (ToggleButton) ((ViewGroup) hoja.findViewById(R.id.preguntaLayout)).getChildAt(i);
	}

	private static AlertDialog fin(CorregirSimulacroActivity hoja) {
		hoja.findViewById(R.id.b_fin).performClick();
		// b_fin shows a confirmation dialog, which is then the latest AlertDialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void corrigeYMuestraElResultado() throws Exception {
		final CorregirSimulacroActivity hoja = hoja();
		assertEquals("Simulacro 3 - Diciembre", hoja.getSupportActionBar().getTitle());
		assertEquals(4, ((ViewGroup) hoja.findViewById(R.id.preguntaLayout)).getChildCount());

		// Simulacro 3 has 5 questions whose right options are 1, 3, 2, 3, 2.
		boton(hoja, 0).performClick();
		// Each answer moves on to the next question: option 1 answers question 1 and option 2
		// answers question 2. b_siguiente then leaves question 3 blank, option 3 answers question
		// 4 and option 2 answers question 5.
		boton(hoja, 1).performClick();
		hoja.findViewById(R.id.b_siguiente).performClick();
		boton(hoja, 2).performClick();
		boton(hoja, 1).performClick();
		// On the last question an answer does not move on, so the subtitle stays at Pregunta 5
		// with option 2 checked.
		assertEquals("Pregunta 5", hoja.getSupportActionBar().getSubtitle());
		assertTrue(boton(hoja, 1).isChecked());

		// Question 3 was skipped, so the warning counts 1 unanswered.
		AlertDialog aviso = fin(hoja);
		assertEquals("¿Seguro que quieres finalizar el examen? Tienes 1 preguntas sin contestar.",
				shadowOf(aviso).getMessage());
		aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting sends the sheet and finishes it; the Intent taken here is the one handed to
		// the detail screen.
		Intent graduado = Pruebas.siguientePantalla(hoja);
		assertTrue(hoja.isFinishing());

		DetalleSimulacroActivity detalle = Robolectric.buildActivity(DetalleSimulacroActivity.class, graduado).setup().get();
		// 3 right, 1 wrong of 4 options, 1 blank: 3 - 1/3.
		assertEquals("2.67", ((TextView) detalle.findViewById(R.id.textValorNetas)).getText());
		assertEquals("3", ((TextView) detalle.findViewById(R.id.textValorCorrectas)).getText());
		assertEquals("1", ((TextView) detalle.findViewById(R.id.textValorErroneas)).getText());
		assertEquals("1", ((TextView) detalle.findViewById(R.id.textValorSinContestar)).getText());

		// Once corrected, simulacro 3 joins the results, which go from 2 to 3, and the list of
		// simulacros to correct is left empty.
		assertEquals(3, lista(R.id.button_revisar_simulacros, "resultados").size());
		assertTrue(lista(R.id.button_corregir_simulacros, "simulacros").isEmpty());
	}

	@Test
	public void tocarOtraVezBorraLaEleccion() throws Exception {
		CorregirSimulacroActivity hoja = hoja();
		// Option 3 answers question 1 and moves to question 2.
		boton(hoja, 2).performClick();
		assertEquals("Pregunta 2", hoja.getSupportActionBar().getSubtitle());
		hoja.findViewById(R.id.b_anterior).performClick();
		assertTrue(boton(hoja, 2).isChecked());
		// One of five answered leaves 4 blank.
		assertEquals(4, hoja.getPreguntasSinContestar());

		// Tapping the checked option again clears it and stays on the same question, so the blank
		// count goes back to 5.
		boton(hoja, 2).performClick();
		assertFalse(boton(hoja, 2).isChecked());
		assertEquals("Pregunta 1", hoja.getSupportActionBar().getSubtitle());
		assertEquals(5, hoja.getPreguntasSinContestar());
		assertEquals("¿Seguro que quieres finalizar el examen? Tienes 5 preguntas sin contestar.",
				shadowOf(fin(hoja)).getMessage());
	}

	@Test
	public void alGirarLaPantallaConservaLasRespuestas() throws Exception {
		// The extras are the ones the list screen passes, so the sheet can be built without the
		// menu.
		Intent intent = new Intent().putExtra("idusuario", 1).putExtra("idSimulacro", 3)
				.putExtra("nombreSimulacro", "Simulacro 3 - Diciembre").putExtra("numeroPreguntas", 5).putExtra("numeroRespuestas", 4);
		ActivityController<CorregirSimulacroActivity> controlador = Robolectric.buildActivity(CorregirSimulacroActivity.class, intent).setup();
		// Option 2 answers question 1 and moves to question 2 before Pruebas.gira.
		boton(controlador.get(), 1).performClick();
		Pruebas.gira(controlador);
		// Both the answer and the current question must survive, giving 4 blanks and Pregunta 2.
		assertEquals(4, controlador.get().getPreguntasSinContestar());
		assertEquals("Pregunta 2", controlador.get().getSupportActionBar().getSubtitle());
	}

	@Test
	public void sinBlancosNoLosCuenta() throws Exception {
		CorregirSimulacroActivity hoja = hoja();
		// Option 1 for each of the 5 questions leaves none blank, so the warning has no count
		// clause.
		for (int i = 0; i < 5; i++) {
			boton(hoja, 0).performClick();
		}
		assertEquals("¿Seguro que quieres finalizar el examen?", shadowOf(fin(hoja)).getMessage());
	}

	@Test
	public void siElServidorRechazaLaCorreccionLoDiceYConservaLaHoja() throws Exception {
		// Simulacro 99 with 2 questions; the correction request for it fails, which gives the
		// toast below.
		Intent intent = new Intent().putExtra("idusuario", 1).putExtra("idSimulacro", 99)
				.putExtra("nombreSimulacro", "Desconocido").putExtra("numeroPreguntas", 2).putExtra("numeroRespuestas", 4);
		final CorregirSimulacroActivity hoja = Robolectric.buildActivity(CorregirSimulacroActivity.class, intent).setup().get();
		boton(hoja, 1).performClick();
		fin(hoja).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reply arrives later, so the test waits until a toast exists before reading it.
		Pruebas.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No se ha podido corregir el simulacro", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hoja).getNextStartedActivity());
		// After the failure the sheet asks whether to leave without correcting; the negative
		// button keeps it open with its answers.
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Seguro que quieres salir sin corregir el examen?", shadowOf(aviso).getMessage());
		aviso.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs anything the dialog posted before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(hoja.isFinishing());
		// Question 1 was answered and left, so going back shows it with option 2 still checked.
		hoja.findViewById(R.id.b_anterior).performClick();
		assertTrue(boton(hoja, 1).isChecked());
	}

	@Test
	public void atrasPreguntaAntesDeSalir() throws Exception {
		CorregirSimulacroActivity hoja = hoja();
		// Back does not leave at once but asks to confirm: the negative button stays, the positive
		// one finishes.
		hoja.onBackPressed();
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Seguro que quieres salir sin corregir el examen?", shadowOf(aviso).getMessage());
		aviso.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(hoja.isFinishing());
		hoja.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hoja.isFinishing());
	}
}
