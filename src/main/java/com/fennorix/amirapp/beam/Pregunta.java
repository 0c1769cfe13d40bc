/*
 * Holds one exam question: its text, an optional image path, a list of Respuesta, and per-user
 * state such as the chosen answer, a marked flag and a comment. One constructor serves questions
 * parsed from exam JSON; the other serves questions carrying ids and user state. As a Parcelable,
 * writeToParcel and the Parcel constructor must agree on field order. The answer list and the
 * nullable marked flag each get a marker byte.
 */
package com.fennorix.amirapp.beam;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Pregunta implements Parcelable {

    private String texto;

    private String rutaImagen;

    private ArrayList<Respuesta> respuestas;

    private int idPregunta;

    private int numPregunta;

    private int codAsignatura;

    private String comentario;

    private int respuestaUsuario;

    /**
     * Has three states: true, false, or null (unset). The parcel encoding keeps all three.
     */
    private Boolean preguntaMarcada;

    /**
     * Leaves ids, numbers, subject code and user answer at 0, and comentario and preguntaMarcada
     * null.
     */
    public Pregunta(String texto, String rutaImagen,
                    ArrayList<Respuesta> respuestas) {
        this.texto = texto;
        this.rutaImagen = rutaImagen;
        this.respuestas = respuestas;
    }

    /**
     * Leaves rutaImagen null.
     */
    public Pregunta(int idPregunta, int numPregunta, String comentario, String texto,
                    ArrayList<Respuesta> respuestas, int respuestaUsuario, int codAsignatura, Boolean preguntaMarcada) {
        this.idPregunta = idPregunta;
        this.numPregunta = numPregunta;
        this.comentario = comentario;
        this.texto = texto;
        this.respuestas = respuestas;
        this.respuestaUsuario = respuestaUsuario;
        this.codAsignatura = codAsignatura;
        this.preguntaMarcada = preguntaMarcada;
    }

    /**
     * Reads in the order written: three ints, three strings, the list marker and list, the user
     * answer, then the marked byte.
     */
    protected Pregunta(Parcel in) {
        idPregunta = in.readInt();
        numPregunta = in.readInt();
        codAsignatura = in.readInt();
        comentario = in.readString();
        texto = in.readString();
        rutaImagen = in.readString();
        if (in.readByte() == 0x01) {
            respuestas = new ArrayList<Respuesta>();
            in.readList(respuestas, Respuesta.class.getClassLoader());
        } else {
            respuestas = null;
        }
        respuestaUsuario = in.readInt();
        byte preguntaMarcadaVal = in.readByte();
        // Decodes the marker: 0x02 gives null, 0x00 gives false, and any other value gives true.
        // For example, byte 0x01 yields Boolean.TRUE.
        preguntaMarcada = preguntaMarcadaVal == 0x02 ? null : preguntaMarcadaVal != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idPregunta);
        dest.writeInt(numPregunta);
        dest.writeInt(codAsignatura);
        dest.writeString(comentario);
        dest.writeString(texto);
        dest.writeString(rutaImagen);
        // Marker 0x00 means no list follows; the reader then sets respuestas to null rather than
        // to an empty list.
        if (respuestas == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(respuestas);
        }
        dest.writeInt(respuestaUsuario);
        // Uses 0x02 for null because 0x00 and 0x01 already stand for false and true.
        if (preguntaMarcada == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (preguntaMarcada ? 0x01 : 0x00));
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Pregunta> CREATOR = new Parcelable.Creator<Pregunta>() {
        @Override
        public Pregunta createFromParcel(Parcel in) {
            return new Pregunta(in);
        }

        @Override
        public Pregunta[] newArray(int size) {
            return new Pregunta[size];
        }
    };

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getRutaImagen() {
        return rutaImagen;
    }

    public void setRutaImagen(String rutaImagen) {
        this.rutaImagen = rutaImagen;
    }

    public ArrayList<Respuesta> getRespuestas() {
        return respuestas;
    }

    public void setRespuestas(ArrayList<Respuesta> respuestas) {
        this.respuestas = respuestas;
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

    public int getCodAsignatura() {
        return codAsignatura;
    }

    public void setCodAsignatura(int codAsignatura) {
        this.codAsignatura = codAsignatura;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public int getRespuestaUsuario() {
        return respuestaUsuario;
    }

    public void setRespuestaUsuario(int respuestaUsuario) {
        this.respuestaUsuario = respuestaUsuario;
    }

    public Boolean getPreguntaMarcada() {
        return preguntaMarcada;
    }

    public void setPreguntaMarcada(Boolean preguntaMarcada) {
        this.preguntaMarcada = preguntaMarcada;
    }
}
