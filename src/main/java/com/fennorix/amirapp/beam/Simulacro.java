/*
 * Holds data about a simulacro and is filled differently by three constructors. The first takes
 * id, name, result id and net answers; the second takes answer tallies and a net score; the third
 * takes id, name and question count. Fields a constructor does not set keep their defaults (0, 0.0
 * or null) until a setter changes them. It is Serializable, so it can be passed whole where Java
 * serialization is used.
 */
package com.fennorix.amirapp.beam;

import java.io.Serializable;

/**
 * Bean de Simulacro
 * 
 */
public class Simulacro implements Serializable {

	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Exposed through getNumeroPreguntas and setNumeroPreguntas rather than under its own name.
	 */
	private int numPreguntas;
	
	/**
	 * No constructor sets this; only setNumRespuestas changes it from 0.
	 */
	private int numRespuestas;

	private String nombreSimulacro;

	private int idSimulacro;
	
	private int idResultado;
	
	/**
	 * Kept apart from netas, and each constructor fills only one of the two. A reader must
	 * therefore use the getter matching the constructor that built the object.
	 */
	private double respuestasNetas;
	
	private int acertadas;
    
    private int falladas;
    
    private int sinContestar;
    
    private int dudadas;
    
    private int anuladas;
    
    private double netas;

	/**
	 * Leaves the tallies, netas and question count at 0.
	 */
	public Simulacro(int idSimulacro, String nombreSimulacro, int idResultado, double respuestasNetas) {
		super();
		this.idSimulacro = idSimulacro;
		this.nombreSimulacro = nombreSimulacro;
		this.idResultado = idResultado;
		this.respuestasNetas = respuestasNetas;
	}
	
	/**
	 * Leaves the ids at 0 and nombreSimulacro null.
	 */
	public Simulacro(int acertadas, int falladas, int sinContestar,
            int dudadas, int anuladas, double netas) {
        super();
        this.acertadas = acertadas;
        this.falladas = falladas;
        this.sinContestar = sinContestar;
        this.dudadas = dudadas;
        this.anuladas = anuladas;
        this.netas = netas;
    }

	/**
	 * Leaves idResultado, respuestasNetas and the tallies at their defaults.
	 */
	public Simulacro(int idSimulacro, String nombreSimulacro, int numeroPreguntas) {
		super();
		this.idSimulacro = idSimulacro;
		this.nombreSimulacro = nombreSimulacro;
		this.numPreguntas = numeroPreguntas;
	}
	
	public int getNumeroPreguntas() {
	    return this.numPreguntas;
	}
	
	public void setNumeroPreguntas(int numeroPreguntas) {
	    this.numPreguntas = numeroPreguntas;
	}

	public int getNumRespuestas() {
		return numRespuestas;
	}
	
	public void setNumRespuestas(int numRespuestas) {
		this.numRespuestas = numRespuestas;
	}

	public String getNombreSimulacro() {
		return nombreSimulacro;
	}

	public void setNombreSimulacro(String nombre) {
		this.nombreSimulacro = nombre;
	}

	public int getIdSimulacro() {
		return idSimulacro;
	}

	public void setIdSimulacro(int idSimulacro) {
		this.idSimulacro = idSimulacro;
	}
	
	public int getIdResultado() {
	    return idResultado;
	}
	
	public void setIdResultado(int idResultado) {
	    this.idResultado = idResultado;
	}

    public double getRespuestasNetas() {
        return respuestasNetas;
    }

    public void setRespuestasNetas(double respuestasNetas) {
        this.respuestasNetas = respuestasNetas;
    }

    public int getAcertadas() {
        return acertadas;
    }

    public void setAcertadas(int acertadas) {
        this.acertadas = acertadas;
    }

    public int getFalladas() {
        return falladas;
    }

    public void setFalladas(int falladas) {
        this.falladas = falladas;
    }

    public int getSinContestar() {
        return sinContestar;
    }

    public void setSinContestar(int sinContestar) {
        this.sinContestar = sinContestar;
    }

    public int getDudadas() {
        return dudadas;
    }

    public void setDudadas(int dudadas) {
        this.dudadas = dudadas;
    }

    public int getAnuladas() {
        return anuladas;
    }

    public void setAnuladas(int anuladas) {
        this.anuladas = anuladas;
    }

    public double getNetas() {
        return netas;
    }

    public void setNetas(double netas) {
        this.netas = netas;
    }
	
}
