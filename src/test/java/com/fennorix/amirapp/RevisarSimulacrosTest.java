/*
 * Tests the path from the student menu to the results list, a result's detail, the online review
 * of its questions and the image viewer and gallery, against the test server. Each screen is built
 * from the Intent the previous one started, since Robolectric records started activities but does
 * not launch them. The helpers `lista`, `detalle` and `repaso` each go one screen further down
 * that path. `repaso` also keeps its controller in a field so a test can rotate that same
 * activity. `setUp` starts or reloads the server before each test, because some tests stop it.
 */
package com.fennorix.amirapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
 * The user's results, a result's detail, its online review and the question's
 * images, joined as the student menu starts them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RevisarSimulacrosTest {

	/**
	 * Button backgrounds as ARGB, matching the test's own notes: light green for the right answer
	 * when not chosen, strong green for a chosen right answer, strong red for a chosen wrong one,
	 * and white for the rest.
	 */
	private static final int VERDE = 0xFFC8E6C9, VERDE_MARCADO = 0xFF43A047, ROJO_MARCADO = 0xFFE53935, BLANCO = 0xFFFFFFFF;

	/**
	 * A previous test may have stopped the server or left it silent, so each test begins with it
	 * running and its data file reloaded.
	 */
	@Before
	public void setUp() throws Exception {
		Pruebas.servidor();
	}

	private ListaSimulacrosActivity lista() throws Exception {
		MenuAlumnoActivity menu = Pruebas.menuAlumno();
		menu.findViewById(R.id.button_revisar_simulacros).performClick();
		// The menu starts the list from a background task, so `siguientePantalla` runs the main
		// looper until that Intent is recorded.
		return Robolectric.buildActivity(ListaSimulacrosActivity.class, Pruebas.siguientePantalla(menu)).setup().get();
	}

	private DetalleSimulacroActivity detalle(int fila) throws Exception {
		ListaSimulacrosActivity lista = lista();
		shadowOf((ListView) lista.findViewById(R.id.listViewSimulacros)).performItemClick(fila);
		// `fila` picks the result row; the detail screen is again started after background work,
		// so it is awaited the same way.
		return Robolectric.buildActivity(DetalleSimulacroActivity.class, Pruebas.siguientePantalla(lista)).setup().get();
	}

	/**
	 * Holds the controller of the last review built by `repaso`, so
	 * `alGirarLaPantallaSigueEnLaMismaPregunta` can send a configuration change to that activity.
	 */
	private ActivityController<RepasoOnlineActivity> controlador;

	private RepasoOnlineActivity repaso(int fila) throws Exception {
		DetalleSimulacroActivity detalle = detalle(fila);
		detalle.findViewById(R.id.boton_repasar_simulacro).performClick();
		// No waiting here: the review's Intent is already recorded when the click returns.
		controlador = Robolectric.buildActivity(RepasoOnlineActivity.class, shadowOf(detalle).getNextStartedActivity()).setup();
		final RepasoOnlineActivity repaso = controlador.get();
		// The questions load in the background; the extra `idle` runs whatever was posted after
		// the list was set, so the first question is on screen before the caller looks.
		Pruebas.esperar(() -> repaso.getPreguntas() != null);
		shadowOf(Looper.getMainLooper()).idle();
		return repaso;
	}

	private static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	@Test
	public void listaConLasNetasRedondeadas() throws Exception {
		ListaSimulacrosActivity lista = lista();
		ListView filas = (ListView) lista.findViewById(R.id.listViewSimulacros);
		assertEquals(2, filas.getCount());
		View fila = filas.getAdapter().getView(0, null, filas);
		assertEquals("Simulacro 1 - Octubre", texto(fila, R.id.nombreSimulacro));
		assertEquals("2.67", texto(fila, R.id.puntuacionNeta));
		assertEquals("1.75", texto(filas.getAdapter().getView(1, null, filas), R.id.puntuacionNeta));

		shadowOf(filas).performItemClick(0);
		Intent detalle = Pruebas.siguientePantalla(lista);
		assertEquals(DetalleSimulacroActivity.class.getName(), detalle.getComponent().getClassName());
		// The `resultado` extra carries row 0's result; its 3 right answers are the same count the
		// detail screen shows.
		assertEquals(3, ((Simulacro) detalle.getSerializableExtra("resultado")).getAcertadas());
	}

	@Test
	public void detalleConSusTotalesYElDesglosePorAsignatura() throws Exception {
		DetalleSimulacroActivity detalle = detalle(0);
		View pantalla = detalle.getWindow().getDecorView();
		assertEquals("Simulacro 1 - Octubre", texto(pantalla, R.id.textNombreSimulacro));
		assertEquals("2.67", texto(pantalla, R.id.textValorNetas));
		assertEquals("3", texto(pantalla, R.id.textValorCorrectas));
		assertEquals("1", texto(pantalla, R.id.textValorErroneas));
		assertEquals("1", texto(pantalla, R.id.textValorSinContestar));
		assertEquals("1", texto(pantalla, R.id.textValorDudadas));
		assertEquals("1", texto(pantalla, R.id.textValorAnuladas));

		// The menu item opens the sliding menu with a table of four rows, one per subject. The
		// first row reads CAR, 2 and 33.3.
		shadowOf(detalle).clickMenuItem(R.id.menuListaAsignaturas);
		assertTrue(detalle.getSlidingMenu().isMenuShowing());
		TableLayout tabla = (TableLayout) detalle.findViewById(R.id.tableLayoutMenuResultadoAsignaturas);
		assertEquals(4, tabla.getChildCount());
		TableRow cardiologia = (TableRow) tabla.getChildAt(0);
		assertEquals("CAR", ((TextView) cardiologia.getChildAt(0)).getText());
		assertEquals("2", ((TextView) cardiologia.getChildAt(1)).getText());
		assertEquals("33.3", ((TextView) cardiologia.getChildAt(2)).getText());

		// With the menu open, back only closes the menu; with it closed, the second back at the
		// end finishes the screen.
		detalle.onBackPressed();
		assertFalse(detalle.getSlidingMenu().isMenuShowing());
		assertFalse(detalle.isFinishing());
		detalle.findViewById(R.id.boton_repasar_simulacro).performClick();
		Intent repaso = shadowOf(detalle).getNextStartedActivity();
		assertEquals(RepasoOnlineActivity.class.getName(), repaso.getComponent().getClassName());
		// The review is told which result to load through `idSimulacro`, here 1 for row 0.
		assertEquals(1, repaso.getIntExtra("idSimulacro", 0));
		detalle.onBackPressed();
		assertTrue(detalle.isFinishing());
	}

	@Test
	public void repasoPreguntaAPreguntaConSuListaYSuComentario() throws Exception {
		RepasoOnlineActivity repaso = repaso(0);
		assertEquals("Pregunta 1", repaso.getTitle());
		assertEquals("Cardiología", repaso.getSupportActionBar().getSubtitle());
		repaso.findViewById(R.id.b_siguiente).performClick();
		assertEquals("Pregunta 2", repaso.getTitle());

		shadowOf(repaso).clickMenuItem(R.id.menuListaPreguntas);
		assertTrue(repaso.getMenu().isMenuShowing());
		RepasoOnlineActivity.MenuPOFragment lista = repaso.getListaPreguntas();
		assertEquals(6, lista.getListAdapter().getCount());
		// Positions are zero-based, so row 4 is question 5; picking it also closes the menu.
		shadowOf(lista.getListView()).performItemClick(4);
		assertEquals("Pregunta 5", repaso.getTitle());
		assertFalse(repaso.getMenu().isMenuShowing());

		shadowOf(repaso).clickMenuItem(R.id.dialogComentario);
		assertEquals("La IgM anti-HBc indica infección aguda, también en el periodo ventana.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		repaso.findViewById(R.id.b_anterior).performClick();
		assertEquals("Pregunta 4", repaso.getTitle());
		// A swipe from right to left moves to the next question, and one from left to right moves
		// back.
		Pruebas.desliza(repaso.findViewById(R.id.preguntaLayout), 400, 100);
		assertEquals("Pregunta 5", repaso.getTitle());
		Pruebas.desliza(repaso.findViewById(R.id.preguntaLayout), 100, 400);
		assertEquals("Pregunta 4", repaso.getTitle());
	}

	private static int icono(RepasoOnlineActivity repaso, int fila) {
		// Each row of the question list carries the icon resource chosen for how that question was
		// answered.
		return ((RepasoOnlineActivity.MenuPOFragment.PreguntaItem) repaso.getListaPreguntas().getListAdapter().getItem(fila)).iconRes;
	}

	/**
	 * The colour an answer button shows: its background is a light colour unchecked and a strong
	 * one checked.
	 */
	private static int color(RepasoOnlineActivity repaso, int boton) {
		// The title and the text come before the answer buttons.
		View vista = ((ViewGroup) repaso.findViewById(R.id.preguntaLayout)).getChildAt(boton + 2);
		// The background changes with the checked state, so `getCurrent` gives the drawable for
		// the present state, whose fill colour is compared.
		return ((GradientDrawable) vista.getBackground().getCurrent()).getColor().getDefaultColor();
	}

	@Test
	public void coloresEIconosSegunLaRespuesta() throws Exception {
		RepasoOnlineActivity repaso = repaso(0);
		// Question 1: answered 2, which is right.
		assertEquals(VERDE_MARCADO, color(repaso, 1));
		assertEquals(BLANCO, color(repaso, 0));
		// Question 2: answered 3, the right one is 1.
		repaso.cambiaPregunta(1);
		assertEquals(VERDE, color(repaso, 0));
		assertEquals(ROJO_MARCADO, color(repaso, 2));
		assertEquals(BLANCO, color(repaso, 1));
		// Question 5: blank, the right one is 2.
		repaso.cambiaPregunta(4);
		assertEquals(VERDE, color(repaso, 1));
		assertEquals(BLANCO, color(repaso, 0));

		// In the list, a right answer shows a checked box, a wrong one a cross, and a blank one an
		// empty box.
		assertEquals(android.R.drawable.checkbox_on_background, icono(repaso, 0));
		assertEquals(android.R.drawable.ic_menu_close_clear_cancel, icono(repaso, 1));
		assertEquals(android.R.drawable.checkbox_off_background, icono(repaso, 4));
	}

	/**
	 * The filter list sits in the secondary menu, which is never laid out here. `populateItems`
	 * makes the ListView create its rows so `performItemClick` can reach them.
	 */
	private static void filtro(RepasoOnlineActivity repaso, int fila) {
		ListView menu = (ListView) repaso.findViewById(R.id.lista_fragment_secundaria).findViewById(android.R.id.list);
		shadowOf(menu).populateItems();
		shadowOf(menu).performItemClick(fila);
	}

	@Test
	public void filtrosQueEstrechanLaListaYElQueSeQuedaVacioSeDesactiva() throws Exception {
		RepasoOnlineActivity repaso = repaso(0);
		shadowOf(repaso).clickMenuItem(R.id.menuFiltro);
		assertTrue(repaso.getMenu().isSecondaryMenuShowing());

		// Row 0 switches filtering on; with every criterion still set, all six questions remain.
		filtro(repaso, 0);
		// Questions 2 and 5 are marked and also wrong or blank: each is listed once.
		assertEquals(6, repaso.getPreguntas().size());
		// Rows 1, 3 and 4 each clear one criterion, narrowing the list one step at a time.
		filtro(repaso, 1);
		filtro(repaso, 3);
		filtro(repaso, 4);
		// Only FALLOS is left: questions 2 and 4.
		assertEquals(2, repaso.getPreguntas().size());
		// Narrowing moves to the first question left, question 2, and the side list shrinks to
		// match.
		assertEquals("Pregunta 2", repaso.getTitle());
		assertEquals(2, repaso.getListaPreguntas().getListAdapter().getCount());
		repaso.findViewById(R.id.b_siguiente).performClick();
		assertEquals("Pregunta 4", repaso.getTitle());
		// Row 0 again switches filtering off: the full list returns and the review goes back to
		// question 1.
		filtro(repaso, 0);
		assertEquals("Pregunta 1", repaso.getTitle());

		// Clearing row 2 too leaves no criterion, so switching filtering on would give nothing.
		// The screen turns it back off with a toast and keeps all six questions.
		filtro(repaso, 2);
		filtro(repaso, 0);
		assertEquals("El filtro se ha desactivado porque no devuelve ningún resultado", ShadowToast.getTextOfLatestToast());
		assertFalse(repaso.getFiltroGeneral().get(0));
		assertEquals(6, repaso.getPreguntas().size());
	}

	@Test
	public void filtroPorAsignatura() throws Exception {
		RepasoOnlineActivity repaso = repaso(0);
		// Row 5 opens a dialog of subjects, where item 3 is Neurología. Marking it and then
		// switching filtering on leaves only question 6.
		filtro(repaso, 5);
		ShadowAlertDialog dialogo = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Neurología", dialogo.getItems()[3]);
		dialogo.clickOnItem(3);
		filtro(repaso, 0);
		assertEquals(1, repaso.getPreguntas().size());
		assertEquals("Pregunta 6", repaso.getTitle());
		assertEquals("Neurología", repaso.getSupportActionBar().getSubtitle());

		// With filtering already on, the subjects marked in the dialog narrow the list at once.
		repaso = repaso(0);
		// Filtering is on before the dialog opens, so marking the subject applies at once without
		// another click on row 0.
		filtro(repaso, 0);
		filtro(repaso, 5);
		assertTrue(repaso.getFiltroGeneral().get(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(1, repaso.getPreguntas().size());
		assertEquals("Pregunta 6", repaso.getTitle());
		assertEquals(1, repaso.getListaPreguntas().getListAdapter().getCount());
	}

	@Test
	public void alGirarLaPantallaSigueEnLaMismaPregunta() throws Exception {
		RepasoOnlineActivity repaso = repaso(0);
		repaso.cambiaPregunta(2);
		// The same instance is expected after the change, so the activity handles the rotation
		// itself instead of being rebuilt, and it stays on question 3.
		Pruebas.gira(controlador);
		assertEquals(repaso, controlador.get());
		assertEquals("Pregunta 3", controlador.get().getTitle());
	}

	@Test
	public void sinPreguntasElRepasoSeCierraConUnAviso() throws Exception {
		DetalleSimulacroActivity detalle = detalle(0);
		detalle.findViewById(R.id.boton_repasar_simulacro).performClick();
		// The server is stopped after the click but before the review is built, so loading its
		// questions fails and the screen closes with a toast.
		Pruebas.detenerServidor();
		final RepasoOnlineActivity repaso = Robolectric.buildActivity(RepasoOnlineActivity.class,
				shadowOf(detalle).getNextStartedActivity()).setup().get();
		Pruebas.esperar(() -> repaso.isFinishing());
		assertEquals("No se ha podido cargar el simulacro", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void botonDeImagenSegunCuantasTieneLaPregunta() throws Exception {
		final RepasoOnlineActivity repaso = repaso(0);
		// Question 1 has no image: the button shows the unavailable message and starts nothing.
		repaso.findViewById(R.id.b_imagen).performClick();
		Pruebas.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(repaso.getString(R.string.error_imagen_no_disponible), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(repaso).getNextStartedActivity());

		repaso.cambiaPregunta(1);
		repaso.findViewById(R.id.b_imagen).performClick();
		// Question 2 has one image, so the single-image viewer opens for question code 102.
		Intent una = Pruebas.siguientePantalla(repaso);
		assertEquals(ImagenActivity.class.getName(), una.getComponent().getClassName());
		assertEquals(102, una.getIntExtra("codPregunta", 0));

		// With the server silent, the click still returns at once; once the connection closes the
		// lookup fails and shows the same message as the second toast.
		assertTrue(Pruebas.sinEsperarAlServidor(() -> repaso.findViewById(R.id.b_imagen).performClick()));
		Pruebas.esperar(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(repaso.getString(R.string.error_imagen_no_disponible), ShadowToast.getTextOfLatestToast());
		// `sinEsperarAlServidor` leaves the server stopped, so it is started again before the next
		// review is built.
		Pruebas.servidor();

		RepasoOnlineActivity otro = repaso(1);
		otro.findViewById(R.id.b_imagen).performClick();
		Intent varias = Pruebas.siguientePantalla(otro);
		assertEquals(ImagenesGalleryActivity.class.getName(), varias.getComponent().getClassName());
		// The first question of result 1, code 201, has two images, so the gallery opens with both
		// addresses in `url_multimedia`.
		assertEquals(201, varias.getIntExtra("codPregunta", 0));
		assertEquals(2, ((ArrayList<?>) varias.getSerializableExtra("url_multimedia")).size());
	}

	private static ImagenActivity imagen(Intent intent) {
		return Robolectric.buildActivity(ImagenActivity.class, intent).setup().get();
	}

	private static CharSequence comentario(ImagenActivity imagen) {
		shadowOf(imagen).clickMenuItem(R.id.dialogComentario);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void imagenDeLaPreguntaConSuDescripcion() throws Exception {
		RepasoOnlineActivity repaso = repaso(0);
		repaso.cambiaPregunta(1);
		repaso.findViewById(R.id.b_imagen).performClick();
		ImagenActivity imagen = imagen(Pruebas.siguientePantalla(repaso));
		final ImageView vista = (ImageView) imagen.findViewById(R.id.image);
		Pruebas.esperar(() -> vista.getDrawable() != null);

		Drawable ecg = vista.getDrawable();
		// The decoded picture's 160x100 size shows which image arrived.
		assertEquals(160, ecg.getIntrinsicWidth());
		assertEquals(100, ecg.getIntrinsicHeight());
		assertEquals("ECG de 12 derivaciones con ritmo irregular", comentario(imagen));
	}

	@Test
	public void preguntaSinImagenNoSePuedeCargar() throws Exception {
		// Built directly for question 101, which has no image: a toast reports the failure and the
		// description reads No disponible.
		ImagenActivity imagen = imagen(new Intent().putExtra("imagen", 1).putExtra("codPregunta", 101));
		Pruebas.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No se ha podido cargar la imagen", ShadowToast.getTextOfLatestToast());
		assertEquals("No disponible", comentario(imagen));
	}

	@Test
	public void elVisorYLaGaleriaSeAbrenSinEsperarAlServidor() throws Exception {
		// Building each screen must return while the server holds the connection unanswered, so
		// neither screen blocks on the network.
		assertTrue(Pruebas.sinEsperarAlServidor(() -> imagen(new Intent().putExtra("imagen", 1).putExtra("codPregunta", 102))));
		Pruebas.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No se ha podido cargar la imagen", ShadowToast.getTextOfLatestToast());
		Pruebas.servidor();
		assertTrue(Pruebas.sinEsperarAlServidor(() -> Robolectric.buildActivity(ImagenesGalleryActivity.class,
				new Intent().putExtra("codPregunta", 201)).setup()));
	}

	@Test
	public void galeriaConTodasLasImagenesYLaElegidaEnGrande() throws Exception {
		RepasoOnlineActivity repaso = repaso(1);
		repaso.findViewById(R.id.b_imagen).performClick();
		ImagenesGalleryActivity galeria = Robolectric.buildActivity(ImagenesGalleryActivity.class,
				Pruebas.siguientePantalla(repaso)).setup().get();
		final Gallery imagenes = (Gallery) galeria.findViewById(R.id.gallery);
		Pruebas.esperar(() -> imagenes.getCount() == 2);

		// Clicking position 1 opens the viewer for the second image; its 120 px width and its
		// description identify it.
		imagenes.performItemClick(imagenes.getAdapter().getView(1, null, imagenes), 1, 1);
		ImagenActivity imagen = imagen(shadowOf(galeria).getNextStartedActivity());
		assertEquals(120, ((ImageView) imagen.findViewById(R.id.image)).getDrawable().getIntrinsicWidth());
		assertEquals("Radiografía de tórax lateral", comentario(imagen));
	}
}
