/*
 * Records one question's outcome: the correct answer, the user's answer, a marked state held as an
 * int, and the list of answers the user doubted. SolucionExamen holds these by index and reads
 * each of their values when building its JSON.
 */
package com.fennorix.amirapp.beam;

import com.fennorix.amirapp.utils.Constantes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Clase que representa la solucion al examen de una pregunta
 * 
 */
public class SolucionPregunta implements Serializable{
	
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	private int idPregunta;
	
	/**
	 * Null until setRespuestasDudadas is called. SolucionExamen's JSON export iterates over this
	 * list, so it must be set first.
	 */
	private ArrayList<Integer> respuestasDudadas;
	
	private int numPregunta;
	
	private int respuestaUsuario;
	
	private int respuestaCorrecta; 
	
	/**
	 * An int here, not a Boolean as in Pregunta; starts at 0.
	 */
	private int preguntaMarcada;

	/**
	 * Starts the user answer at Constantes.RESPUESTA_SIN_CONTESTAR, so an untouched question reads
	 * as unanswered; idPregunta stays 0.
	 */
	public SolucionPregunta(int numPregunta, int respuestaCorrecta) {
		super();
		this.numPregunta = numPregunta;
		this.respuestaCorrecta = respuestaCorrecta;
		this.respuestaUsuario = Constantes.RESPUESTA_SIN_CONTESTAR;
	}

	public int getIdPregunta() {
		return idPregunta;
	}

	public void setIdPregunta(int idPregunta) {
		this.idPregunta = idPregunta;
	}

	public int getNumPregunta() {
		return numPregunta;
	}

	public void setNumPregunta(int numPregunta) {
		this.numPregunta = numPregunta;
	}


	public int getRespuestaUsuario() {
		return respuestaUsuario;
	}

	public void setRespuestaUsuario(int respuestaUsuario) {
		this.respuestaUsuario = respuestaUsuario;
	}

	public int getRespuestaCorrecta() {
		return respuestaCorrecta;
	}

	public void setRespuestaCorrecta(int respuestaCorrecta) {
		this.respuestaCorrecta = respuestaCorrecta;
	}

	public int getPreguntaMarcada() {
		return preguntaMarcada;
	}

	public void setPreguntaMarcada(int preguntaMarcada) {
		this.preguntaMarcada = preguntaMarcada;
	}

	public ArrayList<Integer> getRespuestasDudadas() {
		return respuestasDudadas;
	}

	public void setRespuestasDudadas(ArrayList<Integer> respuestasDudadas) {
		this.respuestasDudadas = respuestasDudadas;
	}

}
