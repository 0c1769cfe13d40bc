/*
 * Represents an exam as a question count plus a list of Pregunta objects. parseJSONtoExamen builds
 * one from JSON shaped as examen → numPreguntas, preguntas[] → texto, rutaImagen, respuestas[] →
 * texto, numero, correcta. It creates a Respuesta per answer and a Pregunta per question. The
 * result can then be passed between components as a Parcelable, where the question list is
 * preceded by a presence byte so that a null list stays null.
 */
package com.fennorix.amirapp.beam;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BEAN que representa el examen con el que se va a interactuar
 *
 *
 */
public class Examen implements Parcelable {

    /**
     * Serial
     */
    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<Examen> CREATOR = new Parcelable.Creator<Examen>() {
        public Examen createFromParcel(Parcel in) {
            return new Examen(in);
        }

        public Examen[] newArray(int size) {
            return new Examen[size];
        }
    };

    /**
     * Top-level key whose object holds the count and the question array.
     */
    private static final String TAG_EXAMEN = "examen";

    private static final String TAG_NUM_PREGUNTAS = "numPreguntas";

    private static final String TAG_PREGUNTAS = "preguntas";

    private static final String TAG_IMAGEN = "rutaImagen";

    private static final String TAG_RESPUESTAS = "respuestas";

    /**
     * Answer text and question text share the key "texto" but are read from different objects.
     */
    private static final String TAG_RES_TEXTO = "texto";

    private static final String TAG_RES_CORRECTA = "correcta";

    private static final String TAG_RES_NUMERO = "numero";

    private static final String TAG_TEXTO = "texto";

    private int numPreguntas;

    private ArrayList<Pregunta> preguntas;

    public Examen(int numPreguntas, ArrayList<Pregunta> preguntas) {
        super();
        this.numPreguntas = numPreguntas;
        this.preguntas = preguntas;
    }

    /**
     * Throws JSONException if any required key is missing. A count, number or correctness field
     * that is not an integer string makes Integer.parseInt throw NumberFormatException.
     */
    public static Examen parseJSONtoExamen(JSONObject json)
            throws JSONException {
        JSONObject examenJSON = json.getJSONObject(TAG_EXAMEN);
        ArrayList<Pregunta> lpreguntas = new ArrayList<Pregunta>();
        // obtenemos el numero total de preguntas
        int numeroPreguntas = Integer.parseInt(examenJSON
                .getString(TAG_NUM_PREGUNTAS));
        // Obtenemos el array de preguntas
        JSONArray arrayPreguntas = examenJSON.getJSONArray(TAG_PREGUNTAS);
        // The stored count comes from numPreguntas, not from this array's length, so the two may
        // differ. An empty preguntas array gives an empty list.
        for (int i = 0; i < arrayPreguntas.length(); i++) {
            // Obtenemos la pregunta
            JSONObject pregunta = arrayPreguntas.getJSONObject(i);
            // Obtenemos el texto
            String textoPregunta = pregunta.getString(TAG_TEXTO);
            // Obtenemos la imagen
            String rutaImagen = pregunta.getString(TAG_IMAGEN);
            // Creamos el ArrayList de Respuestas
            ArrayList<Respuesta> respuestas = new ArrayList<Respuesta>();
            // Obtenemos el array de respuestas
            JSONArray arrayRespuestas = pregunta
                    .getJSONArray(TAG_RESPUESTAS);
            for (int j = 0; j < arrayRespuestas.length(); j++) {
                JSONObject respuesta = arrayRespuestas.getJSONObject(j);
                // Obtenemos el texto de la respuesta
                String textoRespuesta = respuesta.getString(TAG_RES_TEXTO);
                // Obtenemos el numero de respuesta
                int numeroRespuesta = Integer.parseInt(respuesta
                        .getString(TAG_RES_NUMERO));
                // Obtenemos si es correcta
                int respuestaCorrecta = Integer.parseInt(respuesta
                        .getString(TAG_RES_CORRECTA));
                // Creamos el objeto respuesta
                Respuesta res = new Respuesta(textoRespuesta,
                        respuestaCorrecta, numeroRespuesta);
                // For example, the answer {"texto":"B","numero":"2","correcta":"1"} becomes
                // Respuesta("B", 1, 2): correctness precedes number in the constructor call.
                respuestas.add(res);
            }
            // Creamos el objeto Pregunta y lo agregamos a la lista
            Pregunta pre = new Pregunta(textoPregunta, rutaImagen,
                    respuestas);
            // Questions built here use the three-argument constructor, so their ids, numbers and
            // subject code stay 0 and preguntaMarcada stays null.
            lpreguntas.add(pre);
        }
        return new Examen(numeroPreguntas, lpreguntas);
    }

    public int getNumPreguntas() {
        return numPreguntas;
    }

    public void setNumPreguntas(int numPreguntas) {
        this.numPreguntas = numPreguntas;
    }

    public ArrayList<Pregunta> getPreguntas() {
        return preguntas;
    }

    public void setPreguntas(ArrayList<Pregunta> preguntas) {
        this.preguntas = preguntas;
    }

    /**
     * Mirrors writeToParcel: the count, then a byte, then the list only when that byte is 0x01.
     * readList is given Pregunta's class loader so it can recreate the elements.
     */
    protected Examen(Parcel in) {
        numPreguntas = in.readInt();
        if (in.readByte() == 0x01) {
            preguntas = new ArrayList<Pregunta>();
            in.readList(preguntas, Pregunta.class.getClassLoader());
        } else {
            preguntas = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(numPreguntas);
        if (preguntas == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList records each element's type with it, so readList can rebuild the elements
            // on the other side.
            dest.writeList(preguntas);
        }
    }
}
