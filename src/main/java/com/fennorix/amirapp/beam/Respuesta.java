/*
 * Holds one answer option of a question and lets it travel between Android components as a
 * Parcelable. The int constructor turns the exam's numeric flag into the boolean kept in correcta,
 * and getCorrectaNum turns it back, so an option read with 1 is reported with 1 again.
 * writeToParcel and the Parcel constructor must write and read texto, correcta and numero in the
 * same order, because a Parcel carries no field names.
 */
package com.fennorix.amirapp.beam;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennorix.amirapp.utils.Constantes;

/**
 * BEAN de Respuesta: texto, si es la correcta y su numero dentro de la pregunta.
 */
public class Respuesta implements Parcelable {

    private String texto;

    private boolean correcta;

    private int numero;

    /**
     * Form used by the exam JSON, where correcta is 1 for the right answer.
     */
    public Respuesta(String texto, int correcta, int numero) {
        // Only an exact match with RESPUESTA_CORRECTA gives true; any other number, not just 0,
        // marks the option as wrong.
        this(texto, Boolean.valueOf(correcta == Constantes.RESPUESTA_CORRECTA), numero);
    }

    public Respuesta(String texto, Boolean correcta, int numero) {
        this.texto = texto;
        // Unboxing the Boolean here means a null correcta throws NullPointerException.
        this.correcta = correcta;
        this.numero = numero;
    }

    protected Respuesta(Parcel in) {
        texto = in.readString();
        // Any nonzero byte reads as true, though writeToParcel only ever writes 1 or 0.
        correcta = in.readByte() != 0x00;
        numero = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(texto);
        dest.writeByte((byte) (correcta ? 0x01 : 0x00));
        dest.writeInt(numero);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild a Respuesta from a Parcel, as happens when
     * an exam's questions are read back from an Intent.
     */
    public static final Parcelable.Creator<Respuesta> CREATOR = new Parcelable.Creator<Respuesta>() {
        @Override
        public Respuesta createFromParcel(Parcel in) {
            return new Respuesta(in);
        }

        @Override
        public Respuesta[] newArray(int size) {
            return new Respuesta[size];
        }
    };

    public String getTexto() {
        return texto;
    }

    public boolean getCorrecta() {
        return correcta;
    }

    /**
     * 1 for the right answer, 0 otherwise.
     */
    public int getCorrectaNum() {
        return correcta ? Constantes.RESPUESTA_CORRECTA : Constantes.RESPUESTA_INCORRECTA;
    }
}
