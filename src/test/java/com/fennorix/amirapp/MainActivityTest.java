/*
 * Checks the start screen in one pass: the action bar is hidden, each of its three buttons starts
 * its own target, and back has to be pressed twice to leave.
 */
package com.fennorix.amirapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void cadaBotonAbreLoSuyoYAtrasDosVecesSale() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup runs the full create, start and resume cycle, after which the action bar must
		// already be hidden.
		assertFalse(activity.getSupportActionBar().isShowing());

		activity.findViewById(R.id.button_conectar).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.button_minimir).performClick();
		assertEquals(PreguntaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.button_link).performClick();
		// The link button starts an ACTION_VIEW on a web address rather than an activity of the
		// app.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://academy.example", web.getDataString());

		// The first back only shows a toast and keeps the activity; a second back right after it
		// finishes it.
		activity.onBackPressed();
		assertEquals("Pulsa de nuevo para salir", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
