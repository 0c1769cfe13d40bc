/*
 * Collects the app's shared constants in one class of static final fields: the server and image
 * base addresses, HTTP method names, preference keys, integer codes for result filters, image
 * sources and answer states, swipe limits, command strings and JSON key names. Nothing here
 * changes at run time except URL_SERVER, which is read once from a system property when the class
 * loads.
 */
package com.fennorix.amirapp.utils;

public class Constantes {

    /**
     * The server's address. The JVM system property "amirapp.servidor" points it elsewhere (the
     * tests and the start command point it at the stand-in in stubs/); by default it is the
     * address below.
     */
    public static final String URL_SERVER = System.getProperty("amirapp.servidor", "https://www.quizhub.example/mir/mvc/api/legacy/mirMobile");
    /**
     * This address is fixed and does not follow the amirapp.servidor property, so pointing
     * URL_SERVER elsewhere still leaves image paths on the default host.
     */
    public static final String IMAGEN_PATH = "https://www.quizhub.example/mir/img/";
    public static final String METODO_GET ="GET";
    public static final String METODO_POST ="POST";
    public static final String APP_SESION = "sesion";
    public static final String SP_LOGIN = "amirLogin";
    public static final String SP_WAKE_LOCK = "checkbox_wakelock";
    /**
     * The filter codes 0 to 5 line up by index with the labels in ARRAYFILTRO: for example
     * FILTRO_BLANCOS is 3 and ARRAYFILTRO[3] is "EN BLANCO". Adding or reordering a filter means
     * changing both in step.
     */
    public static final int FILTRO_GENERAL =0;
    public static final int FILTRO_ACIERTOS =1;
    public static final int FILTRO_FALLOS =2;
    public static final int FILTRO_BLANCOS =3;
    public static final int FILTRO_MARCADAS =4;
    public static final int FILTRO_ASIGNATURAS =5;
    /**
     * These two image source codes are only distinct integers; nothing here ties them to any other
     * value.
     */
    public static final int IMAGEN_LOCAL=0;
    public static final int IMAGEN_SERVIDOR=1;
    /**
     * The unanswered state is -1, which keeps it apart from the two graded states 0 and 1. A check
     * such as value >= 0 therefore means the question was answered.
     */
    public static final int RESPUESTA_INCORRECTA=0;
    public static final int RESPUESTA_CORRECTA=1;
    public static final int RESPUESTA_SIN_CONTESTAR=-1;
    /**
     * This array has six entries, one for each FILTRO_ code, so index 5 gives "ASIGNATURAS".
     */
    public static final String[] ARRAYFILTRO = {"FILTRO", "ACIERTOS", "FALLOS", "EN BLANCO", "MARCADAS", "ASIGNATURAS"};
    public static final int MAX_RESPUESTAS=5;
    public static final float SWIPE_MAX_OFF_PATH = 250;
    public static final float SWIPE_MIN_DISTANCE = 120;
    public static final int SWIPE_THRESHOLD_VELOCITY = 100;

    /**
     * Each CMD_ string has its own value, so commands can be told apart by comparing values.
     * CMD_IMAGEN and TAG_IMAGEN share the value "imagen", though.
     */
    public static final String CMD = "cmd";
    public static final String CONEXION = "conexion";
    public static final String CMD_LOGIN = "login";
    public static final String CMD_LISTA_ASIGNATURAS = "lista_asignaturas";
    public static final String CMD_LISTA_SIMULACROS = "lista_simulacros";
    public static final String CMD_LISTA_CORREGIR_SIMULACROS = "lista_corregir_simulacros";
    public static final String CMD_DETALLE_SIMULACRO = "detalle_simulacro";
    public static final String CMD_TEMAS = "mis_preguntas_mir_temas";
    public static final String CMD_REPASA_SIMULACRO = "repasa_simulacro";
    public static final String CMD_CORRIGE_SIMULACRO = "corrige_simulacro";
    public static final String CMD_IMAGEN = "imagen";

    /* JSON Tags */
    public static final String TAG_SUCCESS="success";
    public static final String TAG_NETAS_RESULTADO="resultadoNeto";
    public static final String TAG_COD_RESULTADO="idResultado";
    public static final String TAG_NOMBRE_USUARIO="usuario";
    public static final String TAG_USUARIO="user";
    public static final String TAG_PASS = "pass";
    public static final String TAG_TEMAS = "temas";
    public static final String TAG_POSICION_TEMA= "posicionTema";
    public static final String TAG_COD_TEMA= "codTema";
    public static final String TAG_NOMBRE_TEMA= "nombreTema";
    public static final String TAG_MULTIMEDIA="multimedia";
    public static final String TAG_URL_MULTIMEDIA="url_multimedia";
    public static final String TAG_FILECONTENT="fileContent";
    public static final String TAG_IMAGEN="imagen";
    public static final String TAG_IMAGEN_TYPE="multimediaType";
    public static final String TAG_IMAGEN_DESC="descripcionMultimedia";
    public static final String TAG_SIMULACROS="simulacros";
    public static final String TAG_COD_SIMULACRO="idSimulacro";
    public static final String TAG_ANULADAS="anuladas";
    public static final String TAG_RESULTADOS="resultados";
    public static final String TAG_CORRECTAS="correctas";
    public static final String TAG_PREGUNTAS="preguntas";
    public static final String TAG_DESC_SIMULACRO="nombreSimulacro";
    public static final String TAG_COD_PREGUNTA="codPregunta";
    public static final String TAG_NUM_PREGUNTA="numPregunta";
    public static final String TAG_TEXTO_PREGUNTA="textoPregunta";
    public static final String TAG_RESPUESTAS="respuestas";
    public static final String TAG_RESPUESTA_USUARIO="respuestaUsuario";
    public static final String TAG_RESPUESTA_CORRECTA="respuestaCorrecta";
    public static final String TAG_COMENTARIO_PREGUNTA="comentarioPregunta";
    public static final String TAG_COD_RESPUESTA="codRespuesta";
    public static final String TAG_TEXTO_RESPUESTA="textoRespuesta";
    public static final String TAG_NUM_RESPUESTA="numRespuesta";
    public static final String TAG_COD_ASIGNATURA="codAsignatura";
    public static final String TAG_SIGLA_ASIGNATURA="siglaAsignatura";
    public static final String TAG_NOMBRE_ASIGNATURA="nombreAsignatura";
    public static final String TAG_RESULTADO_EXAMEN="resultado_examen";
    public static final String TAG_RESULTADO_NETO="netas";
    public static final String TAG_RESULTADO_PORCENTAJE="resultado_porcentaje";
    public static final String TAG_RESULTADO="resultado";
    /**
     * Both device keys are plain strings; nothing here fixes what value is sent under them.
     */
    public static final String TAG_DEVICE_SDK="deviceVersion";
    public static final String TAG_DEVICE_SO="deviceSO";
    public static final String TAG_ID_USUARIO="idusuario";
    public static final String TAG_NUM_PREGUNTAS="numeroPreguntas";
    public static final String TAG_NUM_RESPUESTAS="numeroRespuestas";
    public static final String TAG_PREGUNTA_MARCADA="preguntaMarcada";
    /**
     * The keys mix styles, with "sin_contestar" and "resultado_examen" beside camelCase ones such
     * as "numPregunta". Each value must be copied as written and not renamed to match its
     * neighbours.
     */
    public static final String TAG_SIN_CONTESTAR="sin_contestar";
    public static final String TAG_ERRONEAS="erroneas";
    public static final String TAG_DUDADAS="dudadas";


}
