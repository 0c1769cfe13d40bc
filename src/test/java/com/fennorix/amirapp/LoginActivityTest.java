/*
 * Exercises LoginActivity with the server started by Pruebas.servidor. A valid login opens
 * MenuAlumnoActivity with the user's name and id, and the remember box decides what stays in the
 * amirLogin preferences. A wrong password, an empty field or an unreachable server keep the user
 * on the login screen. setUp builds a fresh login screen for each test, and tearDown calls
 * Pruebas.servidor again after each test, including the one that calls Pruebas.detenerServidor.
 */
package com.fennorix.amirapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		Pruebas.servidor();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		Pruebas.servidor();
	}

	private void escribe(String usuario, String contrasena) {
		((EditText) activity.findViewById(R.id.email)).setText(usuario);
		((EditText) activity.findViewById(R.id.password)).setText(contrasena);
	}

	@Test
	public void entraConLaTeclaYRecuerdaLosDatos() throws Exception {
		// The remember box is ticked before submitting, and the submit comes from the password
		// field's editor action with R.id.login rather than from the button.
		escribe("lucia", "mir2026");
		((CheckBox) activity.findViewById(R.id.recordar_datos_checkbox)).setChecked(true);
		((EditText) activity.findViewById(R.id.password)).onEditorAction(R.id.login);
		Intent menu = Pruebas.siguientePantalla(activity);
		assertEquals(MenuAlumnoActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("Lucía Martín", menu.getStringExtra("usuario"));
		assertEquals(1, menu.getIntExtra("idusuario", 0));
		// Only the user name is read back from the prefs here; the new screen below shows the
		// password was kept too.
		SharedPreferences prefs = activity.getSharedPreferences("amirLogin", Context.MODE_PRIVATE);
		assertEquals("lucia", prefs.getString("user", null));

		// A new login screen reads amirLogin when created, refilling both fields and ticking the
		// box.
		LoginActivity otraVez = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("lucia", ((EditText) otraVez.findViewById(R.id.email)).getText().toString());
		assertEquals("mir2026", ((EditText) otraVez.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) otraVez.findViewById(R.id.recordar_datos_checkbox)).isChecked());
	}

	@Test
	public void sinRecordarBorraLosDatosGuardados() throws Exception {
		// Saved data as left by an earlier remembered login; the box stays unticked for the login
		// that follows.
		activity.getSharedPreferences("amirLogin", Context.MODE_PRIVATE).edit()
				.putBoolean("save", true).putString("user", "lucia").putString("pass", "mir2026").commit();
		escribe("pablo", "residente");
		activity.findViewById(R.id.sign_in_button).performClick();
		// This account comes back from the server with id 2.
		assertEquals(2, Pruebas.siguientePantalla(activity).getIntExtra("idusuario", 0));
		SharedPreferences prefs = activity.getSharedPreferences("amirLogin", Context.MODE_PRIVATE);
		// With remember off, a successful login overwrites user and pass with empty strings
		// instead of removing them, so the default null is not what comes back.
		assertEquals("", prefs.getString("user", null));
		assertEquals("", prefs.getString("pass", null));
	}

	@Test
	public void contrasenaIncorrectaMarcaElCampo() throws Exception {
		escribe("lucia", "otra");
		activity.findViewById(R.id.sign_in_button).performClick();
		final EditText password = (EditText) activity.findViewById(R.id.password);
		// The reply arrives later, so the test waits for the password field's error before
		// checking it.
		Pruebas.esperar(() -> password.getError() != null);

		assertEquals(activity.getString(R.string.error_incorrect_password), password.getError().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void campoVacioNoEnviaNada() {
		// An empty user name is caught before any request is made: the field gets the required
		// error and no dialog is shown.
		escribe("", "mir2026");
		activity.findViewById(R.id.sign_in_button).performClick();

		EditText usuario = (EditText) activity.findViewById(R.id.email);
		assertEquals(activity.getString(R.string.error_field_required), usuario.getError().toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void servidorCaidoMuestraElAviso() throws Exception {
		// With the server stopped, the request fails, a toast reports it and no screen is started.
		Pruebas.detenerServidor();
		escribe("lucia", "mir2026");
		activity.findViewById(R.id.sign_in_button).performClick();
		Pruebas.esperar(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("No se ha podido conectar con el servidor", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
