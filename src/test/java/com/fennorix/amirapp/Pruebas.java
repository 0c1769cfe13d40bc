package com.fennorix.amirapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import servidor.ServidorAmir;

/**
 * Shared by the tests and the start command: the server stand-in, waiting for the app's
 * background tasks, and looking at a screen.
 */
final class Pruebas {

	private static ServidorAmir servidor;

	private Pruebas() {
	}

	/**
	 * Starts the server stand-in on the port this run chose (Constantes.URL_SERVER points there),
	 * or gives the running one its data file back.
	 */
	static synchronized void servidor() throws Exception {
		if (servidor == null) {
			servidor = ServidorAmir.iniciar(Integer.getInteger("amirapp.puerto"), new File(System.getProperty("amirapp.datos")));
		} else {
			servidor.recargar();
		}
	}

	/**
	 * Stops the server stand-in, as a server that cannot be reached; servidor() starts it again.
	 */
	static synchronized void detenerServidor() {
		servidor.detener();
		servidor = null;
	}

	/**
	 * Runs the step while the server takes the connection and answers nothing, for up to 10 s, and
	 * then closes it, so the request fails; true when the step came back before then, as a screen
	 * that does not wait on the network does. servidor() starts the stand-in again.
	 */
	static boolean sinEsperarAlServidor(Runnable paso) throws Exception {
		detenerServidor();
		final ServerSocket mudo = new ServerSocket(Integer.getInteger("amirapp.puerto"), 50, InetAddress.getLoopbackAddress());
		final CountDownLatch vuelto = new CountDownLatch(1);
		new Thread(() -> {
			try {
				vuelto.await(10, TimeUnit.SECONDS);
				mudo.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		paso.run();
		boolean aTiempo = !mudo.isClosed();
		vuelto.countDown();
		return aTiempo;
	}

	/**
	 * Runs the main looper until the condition holds; the app's AsyncTasks work on their own
	 * threads and then post to the main looper.
	 */
	static void esperar(Callable<Boolean> condicion) throws Exception {
		long limite = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call()) {
				return;
			}
			if (System.currentTimeMillis() > limite) {
				throw new AssertionError("No se cumplió a tiempo");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * The Intent of the next screen the activity starts, once its background task has started it.
	 */
	static Intent siguientePantalla(final Activity activity) throws Exception {
		esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The student menu as the login opens it for the first user.
	 */
	static MenuAlumnoActivity menuAlumno() {
		Intent intent = new Intent().putExtra("usuario", "Lucía Martín").putExtra("idusuario", 1);
		return Robolectric.buildActivity(MenuAlumnoActivity.class, intent).setup().get();
	}

	/**
	 * Turns the screen: a configuration change to the other orientation.
	 */
	static void gira(ActivityController<?> controlador) {
		Configuration nueva = new Configuration(controlador.get().getResources().getConfiguration());
		nueva.orientation = nueva.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		controlador.configurationChange(nueva);
	}

	/**
	 * A quick horizontal swipe over the top of a view (where the question title is), from x1 to x2
	 * in 100 ms.
	 */
	static void desliza(View vista, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 15, 0));
		for (int i = 1; i <= 5; i++) {
			vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					x1 + (x2 - x1) * i / 5, 15, 0));
		}
	}

	/**
	 * The texts of the shown TextViews (buttons too) of a window, in layout order.
	 */
	static List<String> textos(View vista) {
		List<String> textos = new ArrayList<String>();
		if (vista.getVisibility() != View.VISIBLE) {
			return textos;
		}
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			textos.add(((TextView) vista).getText().toString());
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
			}
		}
		return textos;
	}

	/**
	 * Lays the window out at 480x800 and draws it to a PNG file (drawn for real only under
	 * GraphicsMode NATIVE).
	 */
	static File captura(Activity activity, String nombre) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File fichero = new File("target/pantallas", nombre + ".png");
		fichero.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(fichero);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return fichero;
	}
}
