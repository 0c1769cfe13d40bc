/*
 * Collects the user's answers to an exam as SolucionPregunta objects keyed by question index,
 * together with the question count. parseSoluciontoJSON turns this into a JSON object holding
 * numPreguntas and a preguntas array. For each question, that array holds the id, marked flag,
 * correct answer, user answer and an array of doubted answers.
 */
package com.fennorix.amirapp.beam;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que representa la solucion a un examen del usuario
 * 
 */
public class SolucionExamen implements Serializable {

	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	private static final String TAG_NUM_PREGUNTAS = "numPreguntas";
	
	private static final String TAG_ID_PREGUNTA = "idpregunta";
	
	private static final String TAG_MARCADA = "preguntamarcada";
	
	private static final String TAG_CORRECTA = "respuestacorrecta";
	
	private static final String TAG_RES_USUARIO = "respuestausuario";
	
	private static final String TAG_RES_DUDADA = "respuestadudada";

	private static final String TAG_RES_DUDADAS = "respuestasdudadas";

	private static final String TAG_PREGUNTAS = "preguntas";

	/**
	 * Keys are expected to run from 0 to numPreguntas - 1, since serialization looks up each
	 * index.
	 */
	private HashMap<Integer, SolucionPregunta> solucionesMap;

	private int numPreguntas;

	public SolucionExamen(int numPreguntas) {
		solucionesMap = new HashMap<Integer, SolucionPregunta>();
		this.numPreguntas = numPreguntas;
	}

	public HashMap<Integer, SolucionPregunta> getSolucionesMap() {
		return solucionesMap;
	}

	public void setSolucionesMap(
			HashMap<Integer, SolucionPregunta> solucionesMap) {
		this.solucionesMap = solucionesMap;
	}

	public int getNumPreguntas() {
		return numPreguntas;
	}

	public void setNumPreguntas(int numPreguntas) {
		this.numPreguntas = numPreguntas;
	}
	
	/**
	 * Requires an entry for every key from 0 to numPreguntas - 1, each with a non-null
	 * respuestasDudadas list; otherwise get returns null and a NullPointerException follows.
	 * Entries with higher keys are not written.
	 */
	public static JSONObject parseSoluciontoJSON(SolucionExamen sol)
			throws JSONException {
		JSONObject solucionExamen = new JSONObject();
		solucionExamen.put(TAG_NUM_PREGUNTAS, sol.getNumPreguntas());
		JSONArray preguntas = new JSONArray();
		for (int i = 0; i < sol.getNumPreguntas(); i++) {
			JSONObject pregunta = new JSONObject();
			pregunta.put(TAG_ID_PREGUNTA, sol.solucionesMap.get(i).getIdPregunta());
			pregunta.put(TAG_MARCADA, sol.solucionesMap.get(i).getPreguntaMarcada());
			pregunta.put(TAG_CORRECTA, sol.solucionesMap.get(i).getRespuestaCorrecta());
			pregunta.put(TAG_RES_USUARIO, sol.solucionesMap.get(i).getRespuestaUsuario());
			// Se recorre el array de las dudadas
			JSONArray arrayDudadas = new JSONArray();
			// Each doubted answer becomes its own object. For example, the list [2, 4] gives
			// [{"respuestadudada":2},{"respuestadudada":4}].
			for(int j = 0; j<sol.getSolucionesMap().get(i).getRespuestasDudadas().size(); j++){
				JSONObject resDudada = new JSONObject();
				resDudada.put(TAG_RES_DUDADA, sol.getSolucionesMap().get(i).getRespuestasDudadas().get(j));
				arrayDudadas.put(j, resDudada);
			}
			pregunta.put(TAG_RES_DUDADAS, arrayDudadas);
			// Putting at consecutive indices keeps the array in question order.
			preguntas.put(i, pregunta);
		}
		solucionExamen.put(TAG_PREGUNTAS, preguntas);
		return solucionExamen;
	}

}
