/*
 * Tests the screen that shows a subject's topics, built with user 1, two subjects and one topic as
 * extras, against the test server. `pantalla` starts or reloads the server and builds the screen,
 * and `menu` reaches the side menu's list inside `lista_fragment`. The tests check four things:
 * the first subject is shown with the menu open, picking another subject fetches its topics in the
 * background, a failed fetch leaves the list empty without blocking the click, and recreation
 * keeps the menu.
 */
package com.fennorix.amirapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.fennorix.amirapp.beam.Asignatura;
import com.fennorix.amirapp.beam.Tema;

/**
 * The Mis preguntas MIR screen, started with the extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class MisPreguntasMIRActivityTest {

	/**
	 * The server must be running with fresh data before `setup()` drives the activity through
	 * create, start and resume, since the screen asks it for data.
	 */
	private static ActivityController<MisPreguntasMIRActivity> pantalla() throws Exception {
		Pruebas.servidor();
		ArrayList<Asignatura> asignaturas = new ArrayList<Asignatura>();
		asignaturas.add(new Asignatura(1, "Cardiología"));
		asignaturas.add(new Asignatura(4, "Neurología"));
		ArrayList<Tema> temas = new ArrayList<Tema>();
		temas.add(new Tema(11, 1, 1, "Cardiopatía isquémica"));
		Intent intent = new Intent().putExtra("idusuario", 1).putExtra("asignaturas", asignaturas).putExtra("temas", temas);
		return Robolectric.buildActivity(MisPreguntasMIRActivity.class, intent).setup();
	}

	private static ListView menu(MisPreguntasMIRActivity activity) {
		return (ListView) activity.findViewById(R.id.lista_fragment).findViewById(android.R.id.list);
	}

	@Test
	public void unaAsignaturaDelMenuTraeSusTemas() throws Exception {
		MisPreguntasMIRActivity activity = pantalla().get();

		assertEquals("Cardiología", activity.getSupportActionBar().getSubtitle());
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		ListView menu = menu(activity);
		assertEquals(2, menu.getCount());

		shadowOf(menu).performItemClick(1);
		assertEquals("Neurología", activity.getSupportActionBar().getSubtitle());
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		final ListView lista = (ListView) activity.findViewById(R.id.listaTemas);
		// Only one `Tema` is passed in, yet three rows are expected, so the list is filled by the
		// server's answer. That answer comes from a background task that posts to the main looper,
		// hence `esperar`.
		Pruebas.esperar(() -> lista.getCount() == 3);
		assertEquals("Enfermedad vascular cerebral", ((TextView) lista.getAdapter().getView(0, null, lista)).getText());
	}

	@Test
	public void sinEsperarAlServidorYSinTemasSiFalla() throws Exception {
		MisPreguntasMIRActivity activity = pantalla().get();
		final ListView menu = menu(activity);
		// The server takes the connection and answers nothing, so true means the click returned
		// before the silent socket was closed. After it closes, the request fails and the list is
		// expected to end with no rows.
		assertTrue(Pruebas.sinEsperarAlServidor(() -> shadowOf(menu).performItemClick(1)));
		final ListView lista = (ListView) activity.findViewById(R.id.listaTemas);
		Pruebas.esperar(() -> lista.getCount() == 0);
	}

	@Test
	public void alRecrearseConservaSuMenu() throws Exception {
		// `recreate()` destroys and rebuilds the activity, so both subjects and the first subtitle
		// must come back on their own.
		MisPreguntasMIRActivity activity = pantalla().recreate().get();
		assertEquals(2, menu(activity).getCount());
		assertEquals("Cardiología", activity.getSupportActionBar().getSubtitle());
	}
}
