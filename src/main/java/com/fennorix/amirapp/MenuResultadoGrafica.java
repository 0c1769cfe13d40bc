/*
 * Fragment that inflates the menu_grafica layout; the constructor stores the simulation name and
 * subject list in fields, and onActivityCreated adds nothing beyond the superclass call.
 */
package com.fennorix.amirapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennorix.amirapp.beam.Asignatura;

import java.util.ArrayList;

public class MenuResultadoGrafica extends Fragment{
	

	private String nombreSimulacro;
	private ArrayList<Asignatura> listaAsignaturas;
	// The fragment manager recreates the fragment through this constructor.
	public MenuResultadoGrafica(){
	}
	public MenuResultadoGrafica(String nombreSimulacro, ArrayList<Asignatura> listaAsignaturas){
		this.nombreSimulacro =  nombreSimulacro;

		this.listaAsignaturas = listaAsignaturas;
	}
	@Override//definir la vista donde se va generar el formulario dentro del framecontainer
	public View onCreateView(LayoutInflater inflater,
	                                 ViewGroup container, Bundle savedInstanceState) {
		//Crear el View Inflando el Xml 
		// Inflated with a null parent, so the XML root's layout params are not resolved against
		// the container.
		return inflater.inflate(R.layout.menu_grafica, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		
		
	}
}
