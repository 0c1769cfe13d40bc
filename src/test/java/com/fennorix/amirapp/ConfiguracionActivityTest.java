/*
 * Checks that ticking the settings checkbox stores true under checkbox_wakelock and that
 * RepasoOnlineActivity then holds a wake lock only while it is in the foreground. The preference
 * is set first through the settings list. A review is then started with an empty subject list, and
 * the latest wake lock is followed through pause, resume and back.
 */
package com.fennorix.amirapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import com.fennorix.amirapp.beam.Asignatura;

/**
 * The wake-lock setting, and the online review that follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionActivityTest {

	@Test
	public void laCasillaMantieneLaPantallaEncendidaEnElRepaso() throws Exception {
		Pruebas.servidor();
		ConfiguracionActivity configuracion = Robolectric.buildActivity(ConfiguracionActivity.class).setup().get();
		// Item 0 of the preference list is the checkbox; clicking it flips the stored value from
		// its default false to true.
		shadowOf(configuracion.getListView()).performItemClick(0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(configuracion).getBoolean("checkbox_wakelock", false));

		Intent intent = new Intent().putExtra("idusuario", 1).putExtra("idSimulacro", 1)
				.putParcelableArrayListExtra("asignaturas", new ArrayList<Asignatura>());
		ActivityController<RepasoOnlineActivity> repaso = Robolectric.buildActivity(RepasoOnlineActivity.class, intent).setup();
		// Robolectric's shadow returns the most recently created wake lock, the one the review
		// took during setup.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// Pausing must release the lock and resuming must take it again.
		repaso.pause();
		assertFalse(wakeLock.isHeld());
		repaso.resume();
		assertTrue(wakeLock.isHeld());
		// Leaving with back must also release the lock, not only pausing.
		repaso.get().onBackPressed();
		assertFalse(wakeLock.isHeld());
	}
}
