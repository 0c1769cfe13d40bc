/*
 * Shows a user's MIR question topics (temas) for one subject, with a left sliding menu listing
 * every subject (asignatura). The subject and topic lists arrive as intent extras, and the first
 * topic's subject code picks the action-bar subtitle. Tapping a subject in the menu fragment calls
 * actualizaTema, which runs MisPreguntasMIRTemaTask, whose onPostExecute rebuilds the topic list
 * adapter. Meanwhile dameSubtitulo renames the subtitle and the menu slides shut. The task and the
 * adapters are inner classes, and the fragment reaches the activity through getActivity(); they
 * read and replace the activity's fields, so the lists live only in the activity.
 */
package com.fennorix.amirapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennorix.amirapp.beam.Asignatura;
import com.fennorix.amirapp.beam.Tema;
import com.fennorix.amirapp.utils.Constantes;
import com.fennorix.amirapp.utils.Utils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields are filled in onCreate. listaTemas and listadoAdapter are replaced on every subject
 * change, and temasTask holds the running request until the task finishes or is cancelled.
 */
public class MisPreguntasMIRActivity extends SlidingFragmentActivity {

	
	private int idUsuario;
	private ArrayList<Asignatura> listaAsignaturas;
	private ArrayList<Tema> listaTemas;
	private SlidingMenu menu;
	private ListadoAdapter listadoAdapter;
	private MenuAsignaturasFragment fragmentListaAsignaturas;
	private ListView mListaTemasView;
	private MisPreguntasMIRTemaTask temasTask;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android only accepts window features before content is set, so this must come before the
        // setContentView calls below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setBehindContentView(R.layout.lista_fragment);
        // On a fresh start a new subject fragment is placed. After recreation the fragment manager
        // has already restored it, so the existing one is looked up instead of adding a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            fragmentListaAsignaturas = new MenuAsignaturasFragment();
            t.replace(R.id.lista_fragment, fragmentListaAsignaturas);
            t.commit();
        } else {
        	fragmentListaAsignaturas = (MenuAsignaturasFragment)this.getSupportFragmentManager().findFragmentById(R.id.lista_fragment);
        }
        
        // customize the SlidingMenu
        setSlidingActionBarEnabled(false);
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.lista_fragment);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        
        setContentView(R.layout.activity_mis_preguntas_mir);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayUseLogoEnabled(false);
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSherlock().setProgressBarIndeterminateVisibility(false);

        Bundle parametros = this.getIntent().getExtras();
        // idUsuario is still 0 here, so a missing "idusuario" extra leaves it at 0.
        idUsuario = parametros.getInt("idusuario", idUsuario);
        listaAsignaturas = (ArrayList<Asignatura>) this.getIntent().getSerializableExtra("asignaturas");
        listaTemas = (ArrayList<Tema>) this.getIntent().getSerializableExtra("temas");
        
        // Assumes the "temas" extra holds at least one topic. The starting subtitle is the subject
        // of the first topic.
        dameSubtitulo(listaTemas.get(0).getCodAsignatura());
        
        mListaTemasView = (ListView) findViewById(R.id.listaTemas);
        
    	listadoAdapter = new ListadoAdapter(this, listaTemas);
    	mListaTemasView.setAdapter(listadoAdapter);

    	// A row tap only turns the progress indicator on.
    	mListaTemasView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	getSherlock().setProgressBarIndeterminateVisibility(true);
            }
        });
        
        
    }

    @Override
    public void onStart() {
    	super.onStart();
    	// The subject menu slides open on every start, including a return from another screen.
    	menu.showMenu(true);
    }
    
    public ArrayList<Asignatura> getListaAsignaturas() {
    	return listaAsignaturas;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.mis_preguntas_mir, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // app icon in action bar clicked; go back
	    	this.onBackPressed();
	    	return true;
	    default:
	    }
	    return false;
	}
	
	/**
	 * The loop has no break, so when several subjects share the code, the last one's name wins. If
	 * none matches, the subtitle is set to null and cleared.
	 */
	public void dameSubtitulo(int codAsignatura) {
		String subtitulo = null;
		for(Asignatura a : listaAsignaturas) {
			if (a.getCodAsignatura() == codAsignatura) {
				subtitulo = a.getNombre();
			}
		}

		this.getSupportActionBar().setSubtitle(subtitulo);
	}
	
	/**
	 * The task's onPostExecute replaces the list, animation and adapter once the request ends, and
	 * switches the progress indicator off.
	 */
	public void actualizaTema(int codAsignatura) {
		getSherlock().setProgressBarIndeterminateVisibility(true);
		temasTask = new MisPreguntasMIRTemaTask();
		temasTask.execute(codAsignatura);
	}
	
	/**
	 * Builds a 500 ms layout animation and installs it before the new adapter is attached.
	 */
	private void animation() {
		AnimationSet animationSet = new AnimationSet(true);
		Animation animation = new TranslateAnimation(getBaseContext(), null);
		animation.setDuration(500);
		animationSet.addAnimation(animation);

		// Moves each row from its own position to one full own-width to the left. With relative X
		// from 0.0 to -1.0, a 300 px row ends 300 px left.
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f
				);
		animation.setDuration(500);
		animationSet.addAnimation(animation);

		// A row delay of 0.0 starts every row's animation at the same moment.
		LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.0f);
		mListaTemasView.setLayoutAnimation(controller);
	}

	/**
	 * Static, so the fragment manager can recreate it; it reads the activity's subjects and calls
	 * its methods through getActivity().
	 */
	public static class MenuAsignaturasFragment extends SherlockListFragment implements OnItemClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            return inflater.inflate(R.layout.lista_lateral, null);
        }
        private AsignaturasAdapter adapter;
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            adapter = new AsignaturasAdapter(getActivity());
            
            ArrayList<Asignatura> asignaturas = ((MisPreguntasMIRActivity) getActivity()).getListaAsignaturas();
            
            for(Asignatura a : asignaturas) {
            	adapter.add(a);
            }
            

            setListAdapter(adapter);
            getListView().setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	Asignatura asignatura = (Asignatura) parent.getItemAtPosition(position);
        	MisPreguntasMIRActivity activity = (MisPreguntasMIRActivity) getActivity();
        	activity.actualizaTema(asignatura.getCodAsignatura());
        	activity.dameSubtitulo(asignatura.getCodAsignatura());
        	activity.menu.showContent(true);
        }

        /**
         * Starts empty (resource 0) and is filled through add. Each row shows the subject's
         * toString().
         */
        public class AsignaturasAdapter extends ArrayAdapter<Asignatura> {

            public AsignaturasAdapter(Context context) {
                super(context, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is. Only the text is overwritten.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.fila_mispreguntasmir_asignatura, null);
                }
                TextView title = (TextView) convertView.findViewById(R.id.nombreAsignatura);
                title.setText(getItem(position).toString());

                return convertView;
            }

            public void updateView() {
                notifyDataSetChanged();
            }

        }

	}
	
    /**
     * Row i shows the name of listaTemas[i]. The list is used by reference, and a subject change
     * swaps in a whole new adapter rather than mutating this one.
     */
    private static class ListadoAdapter extends BaseAdapter {

    	ArrayList<Tema> listaTemas;

    	private Activity activity;
    	
    	private LayoutInflater inflater = null;

    	
    	public ListadoAdapter(Activity activity, ArrayList<Tema> listaTemas) {
    		this.activity = activity;
    		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		this.listaTemas = listaTemas;
    	}

    	@Override
    	public int getCount() {
    		// No topics when the request failed
    		return listaTemas == null ? 0 : listaTemas.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return position;
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		if (convertView == null){
    			convertView = inflater.inflate(R.layout.fila_mispreguntasmir_tema, null);
    		}

    		TextView nombreTema = (TextView) convertView.findViewById(R.id.nombreTema);
    		nombreTema.setText(listaTemas.get(position).getNombre());
    		return convertView;
    	}
    	
    }

	
	/**
	 * Fetches one subject's topics over HTTP off the UI thread. The subject code is passed as the
	 * first execute argument.
	 */
	public class MisPreguntasMIRTemaTask extends AsyncTask<Integer, Void, ArrayList<Tema>> {

		@Override
		protected ArrayList<Tema> doInBackground(Integer... args) {

			int codAsignatura = args[0];
			JSONObject jsonObjRecv;
			int success;
			ArrayList<Tema> listaTemas = null;

			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			// The request is a GET that carries a command name and the subject code as query
			// parameters.
			parametros.add(new BasicNameValuePair("cmd",                     "mis_preguntas_mir_temas"));
			parametros.add(new BasicNameValuePair("codAsignatura",           String.valueOf(codAsignatura)));

			try {
				jsonObjRecv = Utils.makeHttpRequest(Constantes.URL_SERVER, "GET", parametros);
				// Returns null when there is no response, when "success" is not 1, or when any
				// exception occurs (for example, a topic missing "codTema"). If success is 1 but
				// "temas" is empty, the result is an empty list.
				if (jsonObjRecv != null) {
					listaTemas = new ArrayList<Tema>();
					success = jsonObjRecv.getInt("success");
					if (success == 1) {
						JSONArray temas = jsonObjRecv.getJSONArray("temas");
						for (int i = 0; i < temas.length(); i++) {
							int codTema = ((JSONObject)temas.get(i)).getInt("codTema");
							int posicion = ((JSONObject)temas.get(i)).getInt("posicionTema");
							String nombre = ((JSONObject)temas.get(i)).getString("nombreTema");
							// Each Tema takes the requested subject code rather than a value from
							// the response.
							listaTemas.add(new Tema(codTema, codAsignatura, posicion, nombre));
						}
					} else {
						listaTemas = null;
					}
				}
			} catch (Exception e) {
				listaTemas = null;
				e.printStackTrace();
			}
			return listaTemas;

		}

		@Override
		protected void onPostExecute(final ArrayList<Tema> aListaTemas) {
			// Clears the activity's reference once the task ends, so temasTask is non-null only
			// while a request is in flight.
			temasTask = null;
			listaTemas = aListaTemas;
			animation();
			listadoAdapter = new ListadoAdapter(MisPreguntasMIRActivity.this, listaTemas);
			mListaTemasView.setAdapter(listadoAdapter);
			getSherlock().setProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected void onCancelled() {
			temasTask = null;
		}

	}

}
