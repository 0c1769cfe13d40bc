/*
 * Shows one image full screen in a zoomable view, taken either from the app's assets or from a
 * server response that carries the image as Base64 text. onCreate reads the "imagen" extra to
 * choose the source: 0 decodes the asset path in "RutaImagen", and 1 decodes the Multimedia in
 * "url_multimedia" or, without one, runs LoadImageUrlTask for "codPregunta", whose onPostExecute
 * decodes the first entry. That first fetched Multimedia
 * stays in a field so the options menu can later show its description in a dialog. When nothing
 * was fetched, the dialog shows a fixed text instead.
 */
package com.fennorix.amirapp;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennorix.amirapp.beam.Multimedia;
import com.fennorix.amirapp.utils.DecodeUtils;
import com.fennorix.amirapp.utils.Constantes;
import com.fennorix.amirapp.utils.Utils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImagenActivity extends SherlockActivity {
	private ImageViewTouch imagen;
	private Context context;
	private int codPregunta;
	/**
	 * Set only in the remote branch, from the first list entry; it stays null for asset images or
	 * failed fetches, which the comment dialog checks.
	 */
	private Multimedia multimedia;
	/**
	 * Holds the fetch started in onCreate.
	 */
	private LoadImageUrlTask rstask=null;

	/**
	 * Returns one Multimedia per element of the "multimedia" array, an empty list when the server
	 * reports success with an empty array, or null when the response is missing, "success" is not
	 * 1, or any step throws.
	 */
	public class LoadImageUrlTask extends AsyncTask<Integer, Void, ArrayList<Multimedia>> {
		@Override
		protected ArrayList<Multimedia> doInBackground(Integer... params) {
			ArrayList<Multimedia> multimedia=null;
			int idPregunta = params[0];
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			// The query carries the command "imagen" and the question code as a decimal string, so
			// 42 is sent as "42".
			parametros.add(new BasicNameValuePair("cmd", "imagen"));
			parametros.add(new BasicNameValuePair("codPregunta", String
					.valueOf(idPregunta)));
			// getting multimedia by making HTTP request
			multimedia=new ArrayList<Multimedia>();
			try {
				JSONObject jsonObjRecv = Utils.makeHttpRequest(
						Constantes.URL_SERVER,
						"GET", parametros);
	
				// A null response or a success flag other than 1 gives null rather than an empty
				// list, so callers must check for both.
				if (jsonObjRecv != null && jsonObjRecv.getInt("success") == 1) {
					JSONArray jsonarray =jsonObjRecv.getJSONArray("multimedia");
					for (int i =0; i < jsonarray.length(); i++){
						JSONObject jsonImage= jsonarray.getJSONObject(i);
						String path = jsonImage.getString("imagen");
						int type = jsonImage.getInt("multimediaType");
						String descripcion = jsonImage.getString("descripcionMultimedia");
						// fileContent is the Base64 text that onCreate decodes into a bitmap; a
						// missing key in any element throws and is caught below.
						String fileContent = jsonImage.getString("fileContent");
						
						multimedia.add(new Multimedia(type, path, descripcion, fileContent));
					}
				} else {
					multimedia = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including one bad element, discards the entries already parsed
				// and returns null.
				multimedia = null;
			}
			return multimedia;
		}

		@Override
		protected void onPostExecute(ArrayList<Multimedia> lista) {
			muestraImagen(lista);
		}

		@Override
		protected void onCancelled() {
		}

	}
	
	public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			String ruta = params[0];
			Bitmap bitmap;
			try {
				// Appends the relative path to the server's image folder and decodes it with -1,
				// -1 passed through; any exception yields a null bitmap.
				bitmap = DecodeUtils.decode(context, Uri.parse(Constantes.IMAGEN_PATH+ruta), -1, -1);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			rstask = null;
		}

		@Override
		protected void onCancelled() {
			rstask = null;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagen);
		// The base context is what LoadImageTask passes to DecodeUtils.decode.
		context = this.getBaseContext();
		setTitle("Imagen");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		Bundle extras = getIntent().getExtras();
		// Callers must always put an int "imagen" extra, since unboxing a missing one fails;
		// values other than 0 and 1 leave the view empty.
		int tipoImagen = (Integer) extras.get("imagen");
		if (tipoImagen==Constantes.IMAGEN_LOCAL)
		{//Imagen local
			String ruta = (String) extras.get("RutaImagen");
			imagen = (ImageViewTouch) findViewById(R.id.image);
			// FIT_IF_BIGGER scales an image down to fit only when it is larger than the view.
			imagen.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
			Bitmap bitmap;
			try {
				// The path is relative to the assets folder; an IOException shows a toast and
				// leaves the view empty.
				InputStream entrada = getResources().getAssets().open(ruta);
				bitmap = BitmapFactory.decodeStream(entrada);
				entrada.close();
				imagen.setImageBitmap(bitmap);
			} catch (IOException e) {
				Toast.makeText(this, "No se ha podido cargar la imagen",Toast.LENGTH_LONG).show();
			       e.printStackTrace();
			}
		}//Imagen remota
		else if (tipoImagen==Constantes.IMAGEN_SERVIDOR)
		{
			codPregunta = extras.getInt("codPregunta");
			// The gallery hands on the tapped image itself; otherwise it is fetched by codPregunta.
			Multimedia elegida = (Multimedia) extras.getSerializable("url_multimedia");
			imagen = (ImageViewTouch) findViewById(R.id.image);
			imagen.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
			rstask = new LoadImageUrlTask();	
			// The fetched image is shown by the task's onPostExecute, so the screen does not wait
			// on the network.
			if (elegida == null) rstask.execute(codPregunta);
			else muestraImagen(new ArrayList<Multimedia>(Arrays.asList(elegida)));
		}
	}

	private void muestraImagen(ArrayList<Multimedia> lista) {
		// The task returns null or an empty list when nothing could be fetched
		if (lista != null && !lista.isEmpty()) {
			// Only the first entry is shown; any further entries are ignored.
			multimedia = lista.get(0);
			byte[] decodedString = Base64.decode(multimedia.getFileContent(), Base64.DEFAULT);
			// decodeByteArray returns null for bytes it cannot decode, which leaves the
			// view blank without a toast.
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			imagen.setImageBitmap(decodedByte);
		} else {
			Toast.makeText(this, "No se ha podido cargar la imagen", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.imagen, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			ret = true;
			break;	
		case (R.id.dialogComentario):
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   // Falls back to "No disponible" for asset images or failed fetches, where multimedia is
		   // still null.
		   if (multimedia!=null)
		        builder.setMessage(multimedia.getDescripcion());
		   else
			   builder.setMessage("No disponible");
	        builder.setTitle(R.string.menu_comentario);
	        AlertDialog alert = builder.create();
	        alert.show();
	        ret = true;
	        break;
		}

		// Unhandled items return false so the framework can process them.
		return ret;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
