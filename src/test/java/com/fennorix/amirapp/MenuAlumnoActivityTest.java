/*
 * Checks MenuAlumnoActivity as Pruebas.menuAlumno opens it after login: the greeting, the session
 * flag kept in the sesion preferences, and the screen or message each option leads to. The flag
 * conexion is true while logged in, and closing the session sets it false. With it false, a menu
 * button finishes the activity instead of opening anything.
 */
package com.fennorix.amirapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennorix.amirapp.beam.Simulacro;

/**
 * The student menu, as the login opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAlumnoActivityTest {

	private MenuAlumnoActivity activity;

	@Before
	public void setUp() throws Exception {
		Pruebas.servidor();
		activity = Pruebas.menuAlumno();
	}

	private SharedPreferences sesion() {
		// Every read and write of the session flag in this test goes through the private
		// preferences named sesion.
		return activity.getSharedPreferences("sesion", MenuAlumnoActivity.MODE_PRIVATE);
	}

	private Intent esperaPantalla(int boton) throws Exception {
		// Buttons that load data pass it to the next screen through the started Intent, which the
		// test gets from Pruebas.siguientePantalla.
		activity.findViewById(boton).performClick();
		return Pruebas.siguientePantalla(activity);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void saludaYAbreCadaOpcion() throws Exception {
		assertEquals("Hola Lucía Martín", activity.getSupportActionBar().getSubtitle());
		assertTrue(sesion().getBoolean("conexion", false));

		Intent resultados = esperaPantalla(R.id.button_revisar_simulacros);
		assertEquals(ListaSimulacrosActivity.class.getName(), resultados.getComponent().getClassName());
		// User 1 has 2 graded results, and the first simulacro left to correct is Simulacro 3 -
		// Diciembre.
		assertEquals(2, ((ArrayList<Simulacro>) resultados.getSerializableExtra("resultados")).size());
		Intent corregir = esperaPantalla(R.id.button_corregir_simulacros);
		assertEquals(ListaCorregirSimulacrosActivity.class.getName(), corregir.getComponent().getClassName());
		assertEquals("Simulacro 3 - Diciembre", ((ArrayList<Simulacro>) corregir.getSerializableExtra("simulacros")).get(0).getNombreSimulacro());

		// This option only shows a toast and starts nothing.
		activity.findViewById(R.id.button_mis_preguntas_mir).performClick();
		assertEquals("Próximamente disponible", ShadowToast.getTextOfLatestToast());
		// The configuracion item of the options menu opens the settings screen directly.
		shadowOf(activity).clickMenuItem(R.id.configuracion);
		assertEquals(ConfiguracionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Closing the session writes conexion false and finishes the menu.
		activity.findViewById(R.id.button_cerrar_sesion).performClick();
		assertFalse(sesion().getBoolean("conexion", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void conLaSesionCerradaCualquierBotonCierra() {
		// Writing conexion false has the effect of an ended session, so the click finishes the
		// menu without starting a screen.
		sesion().edit().putBoolean("conexion", false).commit();
		activity.findViewById(R.id.button_revisar_simulacros).performClick();

		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
