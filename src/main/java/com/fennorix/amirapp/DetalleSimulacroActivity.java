/*
 * Shows the graded result of an exam. The totals (a Simulacro) and the per-subject list come from
 * the intent extras and fill the summary text views. A left sliding menu holds a
 * MenuResultadoAsignaturasFragment with the subject breakdown. The review button passes the user,
 * exam id and subject list on to RepasoOnlineActivity, and Back first closes the sliding menu if
 * it is open.
 */
package com.fennorix.amirapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.fennorix.amirapp.beam.Asignatura;
import com.fennorix.amirapp.beam.Simulacro;
import com.fennorix.amirapp.utils.Utils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

public class DetalleSimulacroActivity extends SlidingFragmentActivity implements OnClickListener {

	private static String nombreSimulacro;
	private MenuResultadoAsignaturasFragment fragmentAsignaturas;
	private SlidingMenu menuDesgloseAsignaturas;
	private static ArrayList<Asignatura> listaAsignaturas;
	private Button botonRepasar;
	private ProgressDialog mDialog;
	private Simulacro resultadosSimulacro;
	private int idSimulacro;
	private int idUsuario;
	private TextView tNombreSimulacro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//IdUsuario y IdSimulacro
		idUsuario = (Integer) getIntent().getExtras().get("idusuario");
		idSimulacro = (Integer) getIntent().getExtras().get("idSimulacro");

		//Datos del simulacro
		nombreSimulacro = (String) getIntent().getExtras().get("nombreSimulacro");		
		resultadosSimulacro = (Simulacro) getIntent().getExtras().getSerializable("resultado");
		// Read as a parcelable list, matching how the sending screen puts it; the same list is
		// later passed on unchanged.
		listaAsignaturas = getIntent().getExtras().getParcelableArrayList("asignaturas");

		// set the Behind View
		setBehindContentView(R.layout.lista_fragment);
		// customize the SlidingMenu
		setSlidingActionBarEnabled(false);
		menuDesgloseAsignaturas = new SlidingMenu(this);
		menuDesgloseAsignaturas.setMode(SlidingMenu.LEFT);
		menuDesgloseAsignaturas.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menuDesgloseAsignaturas.setShadowWidthRes(R.dimen.shadow_width);
		menuDesgloseAsignaturas.setShadowDrawable(R.drawable.shadow);
		menuDesgloseAsignaturas.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menuDesgloseAsignaturas.setFadeDegree(0.35f);
		menuDesgloseAsignaturas.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menuDesgloseAsignaturas.setMenu(R.layout.lista_fragment);
		// The fragment is created only on first launch; after recreation the fragment manager
		// restores it, so it is looked up instead of added a second time.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			fragmentAsignaturas = DetalleSimulacroActivity.newInstance(nombreSimulacro,listaAsignaturas);
			t.replace(R.id.lista_fragment, fragmentAsignaturas);

			t.commit();
		} else {
			fragmentAsignaturas = (MenuResultadoAsignaturasFragment) this.getSupportFragmentManager().findFragmentById(R.id.lista_fragment);
		}

		//Configuro ActionBar
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		//Relleno con el layer
		setContentView(R.layout.activity_detalle_simulacro);

		// The view lookups below depend on setContentView having run just before.
		tNombreSimulacro =(TextView) this.findViewById(R.id.textNombreSimulacro);
		tNombreSimulacro.setText(String.valueOf(nombreSimulacro));

		//Relleno datos del layer
		botonRepasar = (Button) this.findViewById(R.id.boton_repasar_simulacro);
		botonRepasar.setOnClickListener(this);

		TextView tNetas = (TextView) this.findViewById(R.id.textValorNetas);
		// Net score rounded to two decimals with Utils.redondear; the other counts are shown as
		// they are.
		tNetas.setText(String.valueOf(Utils.redondear(resultadosSimulacro.getNetas(), 2)));

		TextView tCorrectas = (TextView) this.findViewById(R.id.textValorCorrectas);
		tCorrectas.setText(String.valueOf(resultadosSimulacro.getAcertadas()));

		TextView tErroneas = (TextView) this.findViewById(R.id.textValorErroneas);
		tErroneas.setText(String.valueOf(resultadosSimulacro.getFalladas()));

		TextView tSinContestar = (TextView) this.findViewById(R.id.textValorSinContestar);
		tSinContestar.setText(String.valueOf(resultadosSimulacro.getSinContestar()));

		TextView tDudadas = (TextView) this.findViewById(R.id.textValorDudadas);
		tDudadas.setText(String.valueOf(resultadosSimulacro.getDudadas()));

		TextView tAnuladas = (TextView) this.findViewById(R.id.textValorAnuladas);
		tAnuladas.setText(String.valueOf(resultadosSimulacro.getAnuladas()));

		mDialog = new ProgressDialog(this);
		String message = this.getString(R.string.cargando);
		mDialog.setMessage(message);
		mDialog.setCancelable(false);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.detalle_simulacro, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
	
			// Opens the sliding menu with the per-subject breakdown.
			case R.id.menuListaAsignaturas:
				menuDesgloseAsignaturas.showMenu();
				break;

			default:
				return false;
		}
		return true;
	}

	@Override
    public void onBackPressed() {
        // The first Back closes an open menu, and only a Back with the menu closed leaves the
        // screen.
        if (this.menuDesgloseAsignaturas.isMenuShowing()) {
            this.menuDesgloseAsignaturas.showContent(true);
        } else {
        	finish();
            super.onBackPressed();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.boton_repasar_simulacro:
			Intent intent = new Intent(this,RepasoOnlineActivity.class);
			intent.putExtra("idusuario", idUsuario);
			intent.putExtra("idSimulacro", idSimulacro);
			// Passes on the same subject list this screen received, so the review screen sees the
			// same subjects.
			intent.putParcelableArrayListExtra("asignaturas", listaAsignaturas);
			startActivity(intent);
			break;
		}	
	}

	private void showProgress(boolean show) {
		if (show) {
			mDialog.show();
		} else {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
	/**
	 * Builds the fragment with an arguments bundle, which Android keeps when the fragment is
	 * recreated. ArrayList is Serializable, so putSerializable accepts it; 2 is only the starting
	 * capacity for the two entries.
	 */
	public static final MenuResultadoAsignaturasFragment newInstance(String nombreSimulacro,ArrayList<Asignatura> listaAsignaturas) {
		MenuResultadoAsignaturasFragment f = new MenuResultadoAsignaturasFragment();
		Bundle bundle = new Bundle(2);		
		bundle.putSerializable("asignaturas", listaAsignaturas);
		bundle.putString("nombreSimulacro", nombreSimulacro);
		f.setArguments(bundle);
		return f;
	}
}
