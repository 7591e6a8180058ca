/*
 * Asks the server to send a password recovery email for an address the user types. Tapping Recover
 * with a non-empty field starts RecoverPasswordSync. That task shows a non-cancellable progress
 * dialog, calls UserFunctions on a background thread, and counts the request as successful when
 * the response's success is 1. On success a toast and an analytics screen view follow and the
 * activity closes. On failure a toast shows the error and the screen stays open.
 */
package com.norratec.zeus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norratec.zeus.fromclass.UserFunctions;

import org.json.JSONObject;

public class ForgotActivity extends Activity {

	EditText et_forgotemail = null;
	Button btn_recover = null;
	 JSONObject jason;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.forgot_layout);
    
	    ActionBar actionBar = getActionBar();
	    
	    if(actionBar!=null)
	    {
	    	actionBar.setTitle("  ");
	    	actionBar.setDisplayHomeAsUpEnabled(true);
	    	actionBar.setDisplayShowHomeEnabled(false);
	    }
		
		et_forgotemail = (EditText)findViewById(R.id.et_forgot_email);
		btn_recover = (Button)findViewById(R.id.btn_forgot_recover);
		btn_recover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only emptiness is checked here; the address is sent as typed and the server's
				// reply decides the outcome.
				if(et_forgotemail.getText().length()>0)
				{
					RecoverPasswordSync recover = new RecoverPasswordSync(ForgotActivity.this);
					recover.execute(et_forgotemail.getText().toString());
					
				}
				
			}
		});
		
		
	}
	
	/**
	 * The action bar's up button behaves like back.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId())
	    {
	    case android.R.id.home:
			onBackPressed();  	
		
	        return true;
	     }
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * The fields tag and error_msg are written in doInBackground and read in onPostExecute on the
	 * main thread.
	 */
	public class RecoverPasswordSync extends AsyncTask<String, Void, Void> {

		Boolean tag=false;
		String error_msg="";

		Context c;
		ProgressDialogPopup dialog;

		public RecoverPasswordSync(Context con) {
			c=con;
			dialog = new ProgressDialogPopup(c);

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.show();

		}


		@Override
		protected Void doInBackground(String... params) {
			
			UserFunctions functions = new UserFunctions();
			try {

				jason = functions.ForgetPassowrd(params[0]);

				String res = jason.getString("success");

				if (Integer.parseInt(res) == 1) {

					tag = true;

			
				} 

				else {
					tag = false;
					// error_msg is filled only when error equals 1. Any other failure shows just
					// "Error:".
					if (Integer.parseInt(jason.getString("error")) == 1) {
						error_msg = jason.getString("error_msg");
					}

				}
			} catch (Exception e) {
				// A network failure or a missing or non-numeric key lands here with tag still
				// false.
				Log.e("DO IN BACKGROUD Exception:", String.valueOf(e.getMessage()));
				error_msg= e.getMessage();

				if(dialog.isShowing())
					dialog.dismiss();
			}	
			return null;
		}

		
		/**
		 * This runs on the main thread after doInBackground, so it may show toasts and finish the
		 * activity.
		 */
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);

			if(dialog.isShowing())
				dialog.dismiss();

			if(!tag){

				Toast.makeText(c,"Error:"+error_msg,Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(c,"Recovry Email sent to your email account Please check.",Toast.LENGTH_SHORT).show();
				 
					// Get tracker.
					Tracker t = ((ZeusApplication) getApplication()).getTracker(
					    ZeusApplication.TrackerName.APP_TRACKER);

					// Set screen name.
					t.setScreenName("Recovry Email Sent.");

					// Send a screen view.
					t.send(new HitBuilders.AppViewBuilder().build());
					
					finish();
			}

		}
		
		/**
		 * Sets a title and message on the task's own dialog and shows it; onPreExecute shows the
		 * same dialog without them.
		 */
		public void showProgressDialog(Context context, String title, String message){
			
			 dialog.setTitle(title);
			 dialog.setMessage(message);
			 dialog.setCancelable(false);

	         //show progress dialog. 
			 dialog.show();
		}

}
}
