/*
 * Holds one subject's identity (code, sigla, name) and its result figures: three optional Double
 * scores and five answer counts. Instances cross Android component boundaries as Parcelables.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order,
 * and CREATOR rebuilds objects through that constructor. Each nullable Double is framed by a
 * presence byte so that a null survives the round trip.
 */
package com.fennorix.amirapp.beam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BEAN de Asignatura
 * 
 */
public class Asignatura implements Parcelable {

	private int codAsignatura;

    private String sigla;

    private String nombre;

    /**
     * May be null. The three Double fields are the only nullable numbers, which is why each needs
     * a presence byte when parcelled.
     */
    private Double resultado;

    private Double resultado_porcentaje;

    private Double resultado_examen;

    private int correctas;

    private int erroneas;

    private int sin_contestar;

    private int anuladas;

    private int dudadas;

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A Parcel carries no field names,
     * so reordering or adding a field on one side only shifts every later read.
     */
    protected Asignatura(Parcel in) {
        codAsignatura = in.readInt();
        sigla = in.readString();
        nombre = in.readString();
        // A zero byte means writeToParcel saw null and wrote no double. For example, a null
        // resultado yields byte 0 alone, and the next read is resultado_porcentaje's byte, not a
        // double.
        if (in.readByte() == 0) {
            resultado = null;
        } else {
            resultado = in.readDouble();
        }
        if (in.readByte() == 0) {
            resultado_porcentaje = null;
        } else {
            resultado_porcentaje = in.readDouble();
        }
        if (in.readByte() == 0) {
            resultado_examen = null;
        } else {
            resultado_examen = in.readDouble();
        }
        // The counts are primitives and are written unconditionally, so no presence byte precedes
        // them.
        correctas = in.readInt();
        erroneas = in.readInt();
        sin_contestar = in.readInt();
        anuladas = in.readInt();
        dudadas = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codAsignatura);
        dest.writeString(sigla);
        dest.writeString(nombre);
        // Writes byte 1 followed by the value, or byte 0 alone; the constructor's readByte checks
        // mirror this.
        if (resultado == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(resultado);
        }
        if (resultado_porcentaje == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(resultado_porcentaje);
        }
        if (resultado_examen == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(resultado_examen);
        }
        dest.writeInt(correctas);
        dest.writeInt(erroneas);
        dest.writeInt(sin_contestar);
        dest.writeInt(anuladas);
        dest.writeInt(dudadas);
    }

    @Override
    public int describeContents() {
        // Zero, as no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Required by Parcelable; the framework calls it to rebuild single instances and arrays when
     * unparcelling.
     */
    public static final Creator<Asignatura> CREATOR = new Creator<Asignatura>() {
        @Override
        public Asignatura createFromParcel(Parcel in) {
            return new Asignatura(in);
        }

        @Override
        public Asignatura[] newArray(int size) {
            return new Asignatura[size];
        }
    };

    /**
     * Leaves sigla and the three scores null and every count at 0. writeToParcel accepts this
     * because it handles null strings and null Doubles.
     */
    public Asignatura(int codAsignatura, String nombre) {
        super();
        this.codAsignatura = codAsignatura;
        this.nombre = nombre;
    }

    /**
     * Sets every field; any of the three scores may be passed as null.
     */
    public Asignatura(int codAsignatura, String sigla,
            String nombre, Double resultado, Double resultado_porcentaje,
            Double resultado_examen, int correctas, int erroneas, int sin_contestar, int anuladas, int dudadas) {
        super();
        this.codAsignatura = codAsignatura;
        this.sigla = sigla;
        this.nombre = nombre;
        this.resultado = resultado;
        this.resultado_porcentaje = resultado_porcentaje;
        this.resultado_examen = resultado_examen;
        this.correctas = correctas;
        this.erroneas = erroneas;
        this.sin_contestar = sin_contestar;
        this.anuladas = anuladas;
        this.dudadas = dudadas;
    }

    public int getCodAsignatura() {
        return codAsignatura;
    }

    public void setCodAsignatura(int codAsignatura) {
        this.codAsignatura = codAsignatura;
    }

    public String getSigla() {
        return sigla;
    }

    public Double getResultado() {
        return resultado;
    }

    public void setResultado(Double resultado) {
        this.resultado = resultado;
    }

    public Double getResultado_porcentaje() {
        return resultado_porcentaje;
    }

    public void setResultado_porcentaje(Double resultado_porcentaje) {
        this.resultado_porcentaje = resultado_porcentaje;
    }

    public Double getResultado_examen() {
        return resultado_examen;
    }

    public void setResultado_examen(Double resultado_examen) {
        this.resultado_examen = resultado_examen;
    }

    public int getCorrectas() {
        return correctas;
    }

    public void setCorrectas(int correctas) {
        this.correctas = correctas;
    }

    public int getErroneas() {
        return erroneas;
    }

    public void setErroneas(int erroneas) {
        this.erroneas = erroneas;
    }

    public int getSin_contestar() {
        return sin_contestar;
    }

    public void setSin_contestar(int sin_contestar) {
        this.sin_contestar = sin_contestar;
    }

    public int getAnuladas() {
        return anuladas;
    }

    public void setAnuladas(int anuladas) {
        this.anuladas = anuladas;
    }

    public int getDudadas() {
        return dudadas;
    }

    public void setDudadas(int dudadas) {
        this.dudadas = dudadas;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Yields only the name, so any string rendering of a subject shows its name, or null when none
     * was set.
     */
    @Override
    public String toString() {
        return this.nombre;
    }

}
