package com.fennorix.amirapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README runs it (mvn test -Dtest=Arranque): the server stand-in runs,
 * MainActivity starts as the launcher starts it, its screen is drawn to target/pantallas/inicio.png and the texts it shows
 * are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Pruebas.servidor();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Pantalla: " + Pruebas.captura(activity, "inicio").getAbsolutePath());
		System.out.println("Textos: " + Pruebas.textos(activity.getWindow().getDecorView()));
	}
}
