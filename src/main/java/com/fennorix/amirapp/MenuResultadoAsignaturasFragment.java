/*
 * Fills a table with one row per subject taken from the "asignaturas" argument: its short name,
 * its total question count and its rounded percentage result. onCreateView only inflates the
 * layout. Rows are added in onActivityCreated, when the fragment's view is already part of the
 * activity, so the activity's findViewById can find the table.
 */
package com.fennorix.amirapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennorix.amirapp.beam.Asignatura;
import com.fennorix.amirapp.utils.Utils;

import java.util.ArrayList;

public class MenuResultadoAsignaturasFragment extends Fragment{
	

	private ArrayList<Asignatura> listaAsignaturas;
	private TableLayout tableLayout;
	@Override//definir la vista donde se va generar el formulario dentro del framecontainer
	public View onCreateView(LayoutInflater inflater,
	                                 ViewGroup container, Bundle savedInstanceState) {
		//Crear el View Inflando el Xml 
		// Inflated with a null parent, so the XML root's layout params are not resolved against
		// the container.
		return inflater.inflate(R.layout.menu_resultado_asignaturas, null);
	}
	
	@SuppressWarnings("unchecked")
	@Override// una vez hecho el view anterior, acá localizamos los widgets ( controles ) de la vista
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The arguments must hold an ArrayList<Asignatura> under "asignaturas"; the unchecked cast
		// cannot verify the element type.
		listaAsignaturas = (ArrayList<Asignatura>) this.getArguments().getSerializable("asignaturas");
		tableLayout = (TableLayout) this.getActivity().findViewById(R.id.tableLayoutMenuResultadoAsignaturas);
		
		for (int i = 0; i < listaAsignaturas.size(); i++) {
			TableRow tr = new TableRow(this.getActivity().getBaseContext());
			TextView nombreAsignatura = new TextView(this.getActivity().getBaseContext());
			TextView netas = new TextView(this.getActivity().getBaseContext());
			TextView numPreguntas = new TextView(this.getActivity().getBaseContext());
			nombreAsignatura.setText(listaAsignaturas.get(i).getSigla());
			tr.addView(nombreAsignatura);
			// Total questions = correct + wrong + unanswered + annulled, e.g. 120 + 60 + 40 + 10 =
			// 230.
			numPreguntas.setText( String.valueOf(listaAsignaturas.get(i).getCorrectas()+listaAsignaturas.get(i).getErroneas()+ listaAsignaturas.get(i).getSin_contestar() + listaAsignaturas.get(i).getAnuladas()));
			tr.addView(numPreguntas);
			
			// The percentage result is passed to Utils.redondear with 1; the addView order fixes
			// the columns as name, count, result.
			netas.setText(String.valueOf(Utils.redondear(listaAsignaturas.get(i).getResultado_porcentaje().doubleValue(),1)));
			tr.addView(netas);

			tableLayout.addView(tr);
		}
	}
	
}
