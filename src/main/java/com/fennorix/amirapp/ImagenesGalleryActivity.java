/*
 * Shows every image for one question in a horizontal Gallery and decodes each entry's Base64
 * content when its cell is drawn. The records come from this class's own LoadImageUrlTask, which
 * uses the same request and parsing as the one in ImagenActivity. Its onPostExecute fills
 * multimedia, or leaves it null, and redraws the gallery, whose adapter reads that field
 * directly. Tapping a cell starts ImagenActivity with "imagen" set to 1 and the tapped
 * Multimedia as an extra.
 */
package com.fennorix.amirapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennorix.amirapp.beam.Multimedia;
import com.fennorix.amirapp.utils.Constantes;
import com.fennorix.amirapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImagenesGalleryActivity extends SherlockActivity {
	/**
	 * Built in onCreate with memory and disk caching and RGB_565 bitmaps, which use two bytes per
	 * pixel.
	 */
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * Null until the fetch ends or when it failed, otherwise a possibly empty list; getCount
	 * treats null as zero cells.
	 */
	ArrayList<Multimedia> multimedia;
	private int codPregunta;
	private LoadImageUrlTask rstask=null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_image_gallery);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent, so a missing code requests question 0.
		codPregunta = extras.getInt("codPregunta");
		rstask = new LoadImageUrlTask();
		// The gallery starts empty and onPostExecute redraws it, so the screen does not wait on
		// the network.
		rstask.execute(codPregunta);
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		imageLoader=ImageLoader.getInstance();
        // ImageLoader is a shared singleton, so init applies this configuration to every user of
        // getInstance().
        imageLoader.init(config);
        
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		// The adapter holds no copy and reads the activity's multimedia field on every call.
		gallery.setAdapter(new ImageGalleryAdapter());
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startImagenActivity(position);
			}
		});
	}

	
	private class ImageGalleryAdapter extends BaseAdapter {
		
		

		@Override
		public int getCount() {
			// No images when the request failed
			return multimedia == null ? 0 : multimedia.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Multimedia at it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Reuses a recycled cell when one is offered, inflating a new one only when there is
			// none.
			if (convertView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
			} 
			else 
			{
				imageView = (ImageView) convertView;
			}
			// Decoding runs on every bind, so a cell scrolled back into view decodes its Base64
			// text again.
			byte[] decodedString = Base64.decode(multimedia.get(position).getFileContent(), Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			imageView.setImageBitmap(decodedByte);
			return imageView;
		}
	}
	
	/**
	 * The position indexes multimedia directly, matching getItemId; "imagen" set to 1 makes
	 * ImagenActivity take its remote branch.
	 */
	private void startImagenActivity(int position) {
		Intent intent = new Intent(this, ImagenActivity.class);
		intent.putExtra("imagen", Constantes.IMAGEN_SERVIDOR);
		intent.putExtra("url_multimedia", multimedia.get(position));
		this.startActivity(intent);
	} 	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.imagenes_galery, menu);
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
		}

		// Only the home button is handled; everything else returns false.
		return ret;
	}

	/**
	 * Same contract as in ImagenActivity: a list of entries, an empty list on success with no
	 * elements, or null on any failure.
	 */
	public class LoadImageUrlTask extends AsyncTask<Integer, Void, ArrayList<Multimedia>> {
		@Override
		protected ArrayList<Multimedia> doInBackground(Integer... params) {
			ArrayList<Multimedia> multimedia=null;
			int idPregunta = params[0];
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("cmd", "imagen"));
			parametros.add(new BasicNameValuePair("codPregunta", String
					.valueOf(idPregunta)));
			// getting multimedia by making HTTP request
			multimedia=new ArrayList<Multimedia>();
			try {
				JSONObject jsonObjRecv = Utils.makeHttpRequest(
						Constantes.URL_SERVER,
						"GET", parametros);
	
				// A null response or a success flag other than 1 yields null, which getCount shows
				// as an empty gallery.
				if (jsonObjRecv != null && jsonObjRecv.getInt("success") == 1) {
					JSONArray jsonarray =jsonObjRecv.getJSONArray("multimedia");
					for (int i =0; i < jsonarray.length(); i++){
						JSONObject jsonImage= jsonarray.getJSONObject(i);
						String path = jsonImage.getString("imagen");
						int type = jsonImage.getInt("multimediaType");
						String descripcion = jsonImage.getString("descripcionMultimedia");
						String fileContent = jsonImage.getString("fileContent");
						
						multimedia.add(new Multimedia(type, path, descripcion, fileContent));
					}
				} else {
					multimedia = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// One malformed element discards the entries already parsed.
				multimedia = null;
			}
			return multimedia;
		}

		@Override
		protected void onPostExecute(ArrayList<Multimedia> lista) {
			multimedia = lista;
			((BaseAdapter) ((Gallery) findViewById(R.id.gallery)).getAdapter()).notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
		}

	}

	

}
