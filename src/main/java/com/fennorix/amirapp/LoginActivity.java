/*
 * Signs a user in: it reads user and password from the form, optionally remembers them in the
 * "amirLogin" preferences, checks that neither is empty, and sends them to the server in
 * UserLoginTask. The task turns the reply into a ParValores whose id also encodes the failure
 * kind, and onPostExecute either opens MenuAlumnoActivity with the user's name and id, marks the
 * password as wrong, or shows a connection error toast. The mAuthTask field is set while a request
 * is in flight, which makes attemptLogin ignore further presses, and it is cleared on completion
 * or cancellation. The keyboard action and the sign-in button run the same save-then-login steps.
 */
package com.fennorix.amirapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fennorix.amirapp.utils.Constantes;
import com.fennorix.amirapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends SherlockActivity {

	/**
	 * Non-null only while a request runs; attemptLogin returns early in that case, so at most one
	 * login request is sent at a time.
	 */
	private UserLoginTask mAuthTask = null;
	private ProgressDialog mDialog;
	
	// Values for user and password at the time of the login attempt.
	private String mUser;
	/**
	 * Snapshot taken in attemptLogin on the UI thread and read later by doInBackground, so edits
	 * made after pressing sign-in do not affect the request.
	 */
	private String mPassword;

	// UI references.
	private EditText mUserView;
	private EditText mPasswordView;
	private CheckBox mRecordarDatos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    getSupportActionBar( ).setDisplayShowCustomEnabled ( true );
	    getSupportActionBar( ).setDisplayHomeAsUpEnabled( true );
	    getSupportActionBar( ).setDisplayUseLogoEnabled( false );
	    getSupportActionBar( ).setDisplayShowHomeEnabled( false );
	    
		setContentView(R.layout.activity_login);

		// Set up the login form.
		mUserView = (EditText) findViewById(R.id.email);
		mUserView.setText(mUser);

		mRecordarDatos = (CheckBox) findViewById(R.id.recordar_datos_checkbox);
		
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// The custom R.id.login action or IME_NULL, sent for the Enter key, starts
						// a login; other editor actions fall through with false.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							// A checked box stores the current text under "user" and "pass" with
							// "save" true; an unchecked box writes empty strings and "save" false
							// before the attempt.
							if (mRecordarDatos.isChecked()){
								SharedPreferences prefs = getSharedPreferences("amirLogin", Context.MODE_PRIVATE);
								Editor editor = prefs.edit();
								editor.putBoolean("save",true);
								editor.putString("user", mUserView.getText().toString());
								editor.putString("pass", mPasswordView.getText().toString());
								editor.commit();
							}else{
								SharedPreferences prefs = getSharedPreferences("amirLogin", Context.MODE_PRIVATE);
								Editor editor = prefs.edit();
								editor.putBoolean("save",false);
								editor.putString("user", "");
								editor.putString("pass", "");
								editor.commit();
							}
							attemptLogin();
							return true;
						}
						return false;
					}
				});
		
	    mDialog = new ProgressDialog(this);
	    String message = getString(R.string.login_progress_signing_in);
	    mDialog.setMessage(message);
	    mDialog.setCancelable(false);		
		
	    SharedPreferences prefs = getSharedPreferences("amirLogin", Context.MODE_PRIVATE);
	    String user = prefs.getString("user", "");
	    String pass = prefs.getString("pass", "");
	    Boolean saveData = prefs.getBoolean("save", false);

	    // The fields are prefilled only when "save" is true, and the checkbox mirrors that flag,
	    // so the next attempt keeps remembering unless the user unticks it.
	    if (saveData){
	    	mUserView.setText(user);
	    	mPasswordView.setText(pass);
	    }
	    
	    mRecordarDatos.setChecked(saveData);

	    
		findViewById(R.id.sign_in_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mRecordarDatos.isChecked()){
							SharedPreferences prefs = getSharedPreferences("amirLogin", Context.MODE_PRIVATE);
							Editor editor = prefs.edit();
							editor.putBoolean("save",true);
							editor.putString("user", mUserView.getText().toString());
							editor.putString("pass", mPasswordView.getText().toString());
							editor.commit();
						}else{
							SharedPreferences prefs = getSharedPreferences("amirLogin", Context.MODE_PRIVATE);
							Editor editor = prefs.edit();
							editor.putBoolean("save",false);
							editor.putString("user", "");
							editor.putString("pass", "");
							editor.commit();
						}
						attemptLogin();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.login, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {

			boolean returnValue = false;
			switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				returnValue = true;
				break;
			default:
			}
			return returnValue;
			
	}

	@Override
	protected void onDestroy() {
		// A sign-in still running ends with the screen, and its dialog closes with it.
		if (mAuthTask != null) mAuthTask.cancel(true);
		showProgress(false);
		super.onDestroy();
	}

	public void attemptLogin() {
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mUserView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		mUser = mUserView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		}
		
		// Check for a valid user.
		if (TextUtils.isEmpty(mUser)) {
			mUserView.setError(getString(R.string.error_field_required));
			focusView = mUserView;
			cancel = true;
		} 

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			showProgress(true);
			mAuthTask = new UserLoginTask();
			mAuthTask.execute((Void) null);
		}
	}

	private void showProgress(final boolean show) {
		if(show) {
			mDialog.show();
		} else {
			if(mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	public void muestraError(){
		Toast toast = Toast.makeText(this,"No se ha podido conectar con el servidor", Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Result of one login attempt: success true carries the server's user id and name; otherwise
	 * id 0 means the server rejected the credentials and id -1 means no reply or an error.
	 */
	private class ParValores {
		
		private int id;
		private String usuario; 
		private Boolean success;
		
		public ParValores (int id, String usuario, Boolean success) {
			this.id = id;
			this.usuario = usuario;
			this.success = success;			
		}

		public Boolean getSuccess() {
			return success;
		}

		public int getId() {
			return id;
		}

		public String getUsuario() {
			return usuario;
		}
		
		
	}	
	
	public class UserLoginTask extends AsyncTask<Void, Void, ParValores> {

		@Override
		protected ParValores doInBackground(Void... params) {
			
				List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			
				parametros.add(new BasicNameValuePair("cmd", "login"));
				parametros.add(new BasicNameValuePair("user", mUser));
				parametros.add(new BasicNameValuePair("pass", mPassword));
				parametros.add(new BasicNameValuePair("deviceSO", "Android"));
				// Sends the device's numeric API level, for example "19", as text.
				parametros.add(new BasicNameValuePair("deviceVersion", String.valueOf(Build.VERSION.SDK_INT)));
				
				ParValores resultado;
				
				try{
				
					//Recogemos el JSON que nos manda el servicio
					JSONObject jsonObjRecv = Utils.makeHttpRequest(Constantes.URL_SERVER,"GET",parametros);
				
					if (jsonObjRecv != null) {
					
						Log.v("JSON",jsonObjRecv.toString());
					
						// A reply without "success" or with a non-number throws, and the catch
						// turns it into the -1 connection-error result.
						int success = jsonObjRecv.getInt("success");
		 
			            if (success == 1) {
			            	// successfully login
			            	int idUsuario = jsonObjRecv.getInt("idusuario");
			            	String nombreUsuario = jsonObjRecv.getString("usuario");
			            	resultado = new ParValores(idUsuario, nombreUsuario,true);
			            } else {

							//Creamos un usuario a 0 para guardarlo como resultado
			            	resultado = new ParValores(0, null,false);
			            }
			            
					}else{
						resultado = new ParValores(-1,null,false);
					}
	
			}catch(Exception e){
				e.printStackTrace();
				resultado = new ParValores(-1,null,false);
			}
			return resultado;
		}

		@Override
		protected void onPostExecute(final ParValores resultado) {
			mAuthTask = null;
			showProgress(false);
			// Every ParValores built in doInBackground passes a non-null Boolean, so unboxing here
			// does not fail.
			if (resultado.getSuccess()){
				Intent i = new Intent(getBaseContext(), MenuAlumnoActivity.class);
				i.putExtra("usuario",resultado.getUsuario());
				i.putExtra("idusuario", resultado.getId());
				// Finishing before starting the menu keeps the login screen out of the back stack.
				finish();
				startActivity(i);
				
				
			} else if ( resultado.getId() == 0) {
				mPasswordView.setError(getString(R.string.error_incorrect_password));
				mPasswordView.requestFocus();
			} else {
				muestraError();
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			showProgress(false);
		}
	}
}
