/*
 * Holds a topic's code, its subject code, its position and its name, plus an optional question
 * count. It is Serializable and has no behavior beyond its accessors.
 */
package com.fennorix.amirapp.beam;

import java.io.Serializable;

/**
 * BEAN del Tema
 * 
 */
public class Tema implements Serializable {

	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	private int codTema;

	private int codAsignatura;

	private int posicion;

	private String nombre;

	private int numPreguntas;

	/**
	 * Sets all five fields, including the question count.
	 */
	public Tema(int codTema, int codAsignatura, int posicion, String nombre, int numPreguntas) {
		super();
		this.codTema = codTema;
		this.codAsignatura = codAsignatura;
		this.posicion = posicion;
		this.nombre = nombre;
		this.numPreguntas = numPreguntas;
	}

	/**
	 * Leaves numPreguntas at 0, which getNumPreguntas then returns until setNumPreguntas is
	 * called.
	 */
	public Tema(int codTema, int codAsignatura, int posicion, String nombre) {
	    super();
        this.codTema = codTema;
        this.codAsignatura = codAsignatura;
        this.posicion = posicion;
        this.nombre = nombre;
    }
	
	public int getCodTema() {
		return codTema;
	}

	public void setCodTema(int codTema) {
		this.codTema = codTema;
	}

	public int getCodAsignatura() {
		return codAsignatura;
	}

	public void setCodAsignatura(int codAsignatura) {
		this.codAsignatura = codAsignatura;
	}

	public int getPosicion() {
		return posicion;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getNumPreguntas() {
		return numPreguntas;
	}

	public void setNumPreguntas(int numPreguntas) {
		this.numPreguntas = numPreguntas;
	}

}
