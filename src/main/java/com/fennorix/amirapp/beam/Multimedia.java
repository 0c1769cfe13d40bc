package com.fennorix.amirapp.beam;

import java.io.Serializable;

/**
 * BEAN de una imagen de pregunta tal como la envia el servidor; fileContent es el fichero en
 * Base64.
 */
public class Multimedia implements Serializable {

    /**
     * Serial
     */
    private static final long serialVersionUID = 1L;

    private int type;

    private String imagen;

    private String descripcion;

    private String fileContent;

    public Multimedia(int type, String imagen, String descripcion, String fileContent) {
        super();
        this.type = type;
        this.imagen = imagen;
        this.descripcion = descripcion;
        this.fileContent = fileContent;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getFileContent() {
        return fileContent;
    }
}
