/*
 * Stand-in for the app's server, which cannot be had here. A small HTTP server on loopback
 * (127.0.0.1) that answers every command the app sends, computing each reply
 * from the request and from datos.json beside it: users, subjects with their topics, simulacros
 * with their questions, and the users' results. Question images are read from imagenes/ and sent
 * in Base64. Corrected simulacros are stored as results while it runs. Any refusal answers
 * {"success": 0}.
 *
 * On its own: ServidorAmir <port> [folder of datos.json], see the README.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorAmir implements HttpHandler {

	private final File carpeta;
	private final HttpServer http;
	private JSONObject datos;

	private ServidorAmir(int puerto, File carpeta) throws IOException, JSONException {
		this.carpeta = carpeta;
		recargar();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		http.createContext("/", this);
		http.start();
	}

	/**
	 * Starts the server on 127.0.0.1 at the given port (0 picks a free one).
	 */
	public static ServidorAmir iniciar(int puerto, File carpeta) throws IOException, JSONException {
		return new ServidorAmir(puerto, carpeta);
	}

	public static void main(String[] args) throws Exception {
		ServidorAmir servidor = iniciar(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/servidor"));
		System.out.println("Servidor en http://127.0.0.1:" + servidor.getPuerto() + "/");
	}

	public int getPuerto() {
		return http.getAddress().getPort();
	}

	public void detener() {
		http.stop(0);
	}

	/**
	 * Reads datos.json again, dropping the results stored since.
	 */
	public synchronized void recargar() throws IOException, JSONException {
		datos = new JSONObject(new String(Files.readAllBytes(new File(carpeta, "datos.json").toPath()), StandardCharsets.UTF_8));
	}

	@Override
	public void handle(HttpExchange intercambio) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = intercambio.getRequestURI().getRawQuery();
		if (query != null) {
			for (String par : query.split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0) {
					p.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
				}
			}
		}
		JSONObject respuesta;
		try {
			respuesta = responder(p);
		} catch (Exception e) {
			respuesta = null;
		}
		byte[] cuerpo = (respuesta == null ? "{\"success\":0}" : respuesta.toString()).getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		intercambio.sendResponseHeaders(200, cuerpo.length);
		OutputStream out = intercambio.getResponseBody();
		out.write(cuerpo);
		out.close();
	}

	/**
	 * The reply to one request, or null to refuse it.
	 */
	synchronized JSONObject responder(Map<String, String> p) throws JSONException, IOException {
		String cmd = String.valueOf(p.get("cmd"));
		JSONObject ok = new JSONObject().put("success", 1);
		if (cmd.equals("login")) {
			JSONObject usuario = buscar("usuarios", "login", p.get("user"));
			if (usuario == null || !usuario.getString("password").equals(p.get("pass"))) {
				return null;
			}
			return ok.put("idusuario", usuario.getInt("id")).put("usuario", usuario.getString("nombre"));
		}
		if (cmd.equals("lista_asignaturas")) {
			JSONArray asignaturas = new JSONArray();
			for (JSONObject a : lista("asignaturas")) {
				asignaturas.put(new JSONObject().put("codAsignatura", a.getInt("cod")).put("nombreAsignatura", a.getString("nombre")));
			}
			return ok.put("asignaturas", asignaturas);
		}
		if (cmd.equals("mis_preguntas_mir_temas")) {
			JSONObject asignatura = buscar("asignaturas", "cod", p.get("codAsignatura"));
			if (asignatura == null) {
				return null;
			}
			JSONArray temas = new JSONArray();
			for (int i = 0; i < asignatura.getJSONArray("temas").length(); i++) {
				JSONObject t = asignatura.getJSONArray("temas").getJSONObject(i);
				temas.put(new JSONObject().put("codTema", t.getInt("cod")).put("posicionTema", t.getInt("posicion")).put("nombreTema", t.getString("nombre")));
			}
			return ok.put("temas", temas);
		}
		if (cmd.equals("imagen")) {
			JSONObject pregunta = null;
			for (JSONObject s : lista("simulacros")) {
				for (int i = 0; i < s.getJSONArray("preguntas").length(); i++) {
					if (String.valueOf(s.getJSONArray("preguntas").getJSONObject(i).getInt("cod")).equals(p.get("codPregunta"))) {
						pregunta = s.getJSONArray("preguntas").getJSONObject(i);
					}
				}
			}
			if (pregunta == null) {
				return null;
			}
			JSONArray multimedia = new JSONArray();
			JSONArray imagenes = pregunta.optJSONArray("imagenes");
			for (int i = 0; imagenes != null && i < imagenes.length(); i++) {
				String fichero = imagenes.getJSONObject(i).getString("fichero");
				byte[] bytes = Files.readAllBytes(new File(new File(carpeta, "imagenes"), fichero).toPath());
				multimedia.put(new JSONObject().put("imagen", fichero).put("multimediaType", 1)
						.put("descripcionMultimedia", imagenes.getJSONObject(i).getString("descripcion"))
						.put("fileContent", Base64.getEncoder().encodeToString(bytes)));
			}
			return ok.put("multimedia", multimedia);
		}

		// The remaining commands are asked on behalf of a known user.
		JSONObject usuario = buscar("usuarios", "id", p.get("idusuario"));
		if (usuario == null) {
			return null;
		}
		if (cmd.equals("lista_simulacros") || cmd.equals("lista_corregir_simulacros")) {
			JSONArray lista = new JSONArray();
			for (JSONObject s : lista("simulacros")) {
				JSONObject resultado = resultado(usuario, s);
				if (cmd.equals("lista_simulacros") && resultado != null) {
					lista.put(new JSONObject().put("idSimulacro", s.getInt("id")).put("idResultado", resultado.getInt("id"))
							.put("resultadoNeto", recuento(s, resultado, 0).getDouble("resultado")).put("nombreSimulacro", s.getString("nombre")));
				} else if (cmd.equals("lista_corregir_simulacros") && resultado == null) {
					lista.put(new JSONObject().put("idSimulacro", s.getInt("id")).put("nombreSimulacro", s.getString("nombre"))
							.put("numeroPreguntas", s.getJSONArray("preguntas").length()).put("numeroRespuestas", s.getInt("opciones")));
				}
			}
			return ok.put(cmd.equals("lista_simulacros") ? "resultados" : "simulacros", lista);
		}
		JSONObject simulacro = buscar("simulacros", "id", p.get("idSimulacro"));
		if (simulacro == null) {
			return null;
		}
		JSONArray preguntas = simulacro.getJSONArray("preguntas");
		if (cmd.equals("corrige_simulacro")) {
			JSONArray enviadas = new JSONArray(p.get("respuestas"));
			if (enviadas.length() != preguntas.length()) {
				return null;
			}
			JSONArray respuestas = new JSONArray();
			for (int i = 0; i < enviadas.length(); i++) {
				int r = Integer.parseInt(enviadas.getString(i));
				if (r < 0 || r > simulacro.getInt("opciones")) {
					return null;
				}
				respuestas.put(r);
			}
			JSONArray resultados = datos.getJSONArray("resultados");
			JSONObject anterior = resultado(usuario, simulacro);
			int id = 1;
			for (int i = resultados.length() - 1; i >= 0; i--) {
				id = Math.max(id, resultados.getJSONObject(i).getInt("id") + 1);
				if (resultados.get(i) == anterior) {
					resultados.remove(i);
				}
			}
			resultados.put(new JSONObject().put("id", id).put("usuario", usuario.getInt("id")).put("simulacro", simulacro.getInt("id"))
					.put("respuestas", respuestas).put("marcadas", new JSONArray()).put("dudadas", new JSONArray()));
			return ok;
		}
		JSONObject resultado = resultado(usuario, simulacro);
		if (resultado == null) {
			return null;
		}
		if (cmd.equals("detalle_simulacro")) {
			JSONObject total = recuento(simulacro, resultado, 0);
			for (String clave : new String[] {"correctas", "erroneas", "sin_contestar", "dudadas", "anuladas"}) {
				ok.put(clave, total.getInt(clave));
			}
			ok.put("netas", total.getDouble("resultado"));
			JSONArray asignaturas = new JSONArray();
			for (JSONObject a : lista("asignaturas")) {
				JSONObject parcial = recuento(simulacro, resultado, a.getInt("cod"));
				if (parcial.getInt("preguntas") > 0) {
					parcial.put("codAsignatura", a.getInt("cod")).put("siglaAsignatura", a.getString("sigla")).put("nombreAsignatura", a.getString("nombre"));
					parcial.put("resultado_porcentaje", 100 * parcial.getDouble("resultado") / parcial.getInt("preguntas"));
					parcial.put("resultado_examen", 100 * parcial.getDouble("resultado") / preguntas.length());
					asignaturas.put(parcial);
				}
			}
			return ok.put("asignaturas", asignaturas);
		}
		if (cmd.equals("repasa_simulacro")) {
			JSONArray repaso = new JSONArray();
			for (int i = 0; i < preguntas.length(); i++) {
				JSONObject pregunta = preguntas.getJSONObject(i);
				JSONArray respuestas = new JSONArray();
				for (int j = 0; j < pregunta.getJSONArray("opciones").length(); j++) {
					respuestas.put(new JSONObject().put("numRespuesta", j + 1).put("textoRespuesta", pregunta.getJSONArray("opciones").getString(j))
							.put("respuestaCorrecta", pregunta.getInt("correcta") == j + 1));
				}
				repaso.put(new JSONObject().put("codPregunta", pregunta.getInt("cod")).put("numPregunta", pregunta.getInt("numero"))
						.put("codAsignatura", pregunta.getInt("asignatura")).put("textoPregunta", pregunta.getString("texto"))
						.put("comentarioPregunta", pregunta.getString("comentario")).put("respuestas", respuestas)
						.put("respuestaUsuario", resultado.getJSONArray("respuestas").getInt(i))
						.put("preguntaMarcada", contiene(resultado.getJSONArray("marcadas"), pregunta.getInt("numero"))));
			}
			return ok.put("preguntas", repaso);
		}
		return null;
	}

	/**
	 * Counts one result over the questions of a subject (0: all of them): right, wrong, blank,
	 * annulled (in none of the other three) and doubted, and the net score right - wrong /
	 * (options - 1) under "resultado".
	 */
	private JSONObject recuento(JSONObject simulacro, JSONObject resultado, int codAsignatura) throws JSONException {
		int correctas = 0, erroneas = 0, sinContestar = 0, anuladas = 0, dudadas = 0, total = 0;
		JSONArray preguntas = simulacro.getJSONArray("preguntas");
		for (int i = 0; i < preguntas.length(); i++) {
			JSONObject pregunta = preguntas.getJSONObject(i);
			if (codAsignatura != 0 && pregunta.getInt("asignatura") != codAsignatura) {
				continue;
			}
			total++;
			int respuesta = resultado.getJSONArray("respuestas").getInt(i);
			if (contiene(resultado.getJSONArray("dudadas"), pregunta.getInt("numero"))) {
				dudadas++;
			}
			if (pregunta.optBoolean("anulada")) {
				anuladas++;
			} else if (respuesta == 0) {
				sinContestar++;
			} else if (respuesta == pregunta.getInt("correcta")) {
				correctas++;
			} else {
				erroneas++;
			}
		}
		return new JSONObject().put("preguntas", total).put("correctas", correctas).put("erroneas", erroneas)
				.put("sin_contestar", sinContestar).put("anuladas", anuladas).put("dudadas", dudadas)
				.put("resultado", correctas - (double) erroneas / (simulacro.getInt("opciones") - 1));
	}

	private JSONObject resultado(JSONObject usuario, JSONObject simulacro) throws JSONException {
		for (JSONObject r : lista("resultados")) {
			if (r.getInt("usuario") == usuario.getInt("id") && r.getInt("simulacro") == simulacro.getInt("id")) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The element of a top-level list whose field, read as text, equals the value.
	 */
	private JSONObject buscar(String nombreLista, String campo, String valor) throws JSONException {
		for (JSONObject o : lista(nombreLista)) {
			if (o.getString(campo).equals(valor)) {
				return o;
			}
		}
		return null;
	}

	private JSONObject[] lista(String nombre) throws JSONException {
		JSONArray array = datos.getJSONArray(nombre);
		JSONObject[] lista = new JSONObject[array.length()];
		for (int i = 0; i < lista.length; i++) {
			lista[i] = array.getJSONObject(i);
		}
		return lista;
	}

	private static boolean contiene(JSONArray numeros, int numero) throws JSONException {
		for (int i = 0; i < numeros.length(); i++) {
			if (numeros.getInt(i) == numero) {
				return true;
			}
		}
		return false;
	}
}
