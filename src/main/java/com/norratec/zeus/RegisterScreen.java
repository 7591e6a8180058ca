/*
 * Collects a new account's name, email, phone, password and gender, and registers it with the
 * server. Each tap on sign-up rebuilds the shared person field from the inputs. If all four text
 * fields are non-blank, the tap starts a UserSignUp task, which sends person to
 * UserFunctions.SigUpUser off the UI thread. The task records the outcome in tag and error_msg.
 * onPostExecute then either shows the error, or toasts success, logs an analytics view and opens
 * LoginScreen while finishing this screen.
 */
package com.norratec.zeus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norratec.zeus.fromclass.CustomToast;
import com.norratec.zeus.fromclass.Person;
import com.norratec.zeus.fromclass.UserFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class RegisterScreen extends Activity
{
	EditText et_name = null, et_email = null, et_phone = null, et_password = null;
	Switch switch1 = null;
	Button btn_signup = null;
	JSONObject jason;
	/**
	 * UserSignUp reads this field rather than taking the Person as a parameter.
	 */
	Person person;
	TextView terms_text;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			// Up finishes the activity directly, returning to whatever screen launched it.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerscreen);
		ActionBar actionbar = getActionBar();		
		if (actionbar != null)
		{
			actionbar.setTitle(" ");			
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowHomeEnabled(false);			
		}
		btn_signup = (Button) findViewById(R.id.btn_rs_signup);
		et_name = (EditText) findViewById(R.id.et_rs_name);					
		et_email = (EditText) findViewById(R.id.et_rs_email);
		et_phone = (EditText) findViewById(R.id.et_rs_number);
		et_password = (EditText) findViewById(R.id.et_rs_password);
		terms_text = (TextView)findViewById(R.id.TextView01);
		// The terms string resource is rendered as HTML.
		terms_text.setText(Html.fromHtml(getString(R.string.terms_text)));
		switch1 = (Switch) findViewById(R.id.switch1);
		
		btn_signup.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
	 			person = new Person();
	 			person.personName = et_name.getText().toString();
	 			// The password is placed on the Person as typed, without Person.hashPassword.
	 			person.personPassword = et_password.getText().toString();
	 			person.personEmail = et_email.getText().toString();
	 			person.personPhone = et_phone.getText().toString();
	 			Calendar c = Calendar.getInstance();								
	 			SimpleDateFormat sdf = new SimpleDateFormat("dd:MMMM:yyyy");
	 			// A checked switch maps to "male" and an unchecked one to "female".
	 			if (switch1.isChecked()) 
	 			{								
	 				person.personGender = "male";	 		        
				} 
				else 
				{								
					person.personGender = "female";
				}				
	 			person.dateTime = sdf.format(c.getTime()); 
	 			// trim() makes whitespace-only input count as empty, so "  " in any field is
	 			// rejected. The check runs after person is built, so a rejected tap still replaces
	 			// it.
	 			if(person.personName.trim().length()>0 && person.personPassword.trim().length()>0 && person.personEmail.trim().length()>0 && person.personPhone.trim().length()>0)
	 			{
	 				// A new task is created per tap because an AsyncTask runs only once.
	 				UserSignUp signup = new UserSignUp(RegisterScreen.this);
	 				signup.execute();
	 			}
	 			else
	 			{
	 				CustomToast.showToast(RegisterScreen.this, "Please fill into all fields.",Color.RED);
	 			}
			}
		});
	}
	
	public class UserSignUp extends AsyncTask<Void, Void, Void>
	{
		Boolean tag = false;
		String error_msg="";
		ProgressDialogPopup dialog;
		Context c;
		public UserSignUp(Context con)
		{
			c = con;
			dialog = new ProgressDialogPopup(c);	
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			UserFunctions userfunction = new UserFunctions(); 
			try 
			{
				jason = userfunction.SigUpUser(person);
		 		// A non-numeric success value makes parseInt throw, which is handled by the catch
		 		// block.
		 		String res = jason.getString("success"); 		                 	 
		 		 if(Integer.parseInt(res) == 1)
		 		 {
		 		     tag = true;
		 		 }
		 		 else
		 		 {	
		 			 tag = false;
		 			 // error is read only on failure; if it is absent, getString throws and the
		 			 // exception text becomes error_msg.
		 			 if(Integer.parseInt(jason.getString("error")) ==1)
		 	         {
		 	        	 error_msg = jason.getString("error_msg"); // here we will get error msg
		 	         }
		 		 }  
			}
			catch (Exception e)
			{
				Log.e("DO IN BACKGROUD Exception:", String.valueOf(e.getMessage()));
				// A null message ends up in the toast as "Error:null".
				error_msg = e.getMessage();
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
			}		
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// The catch block may already have dismissed the dialog, hence the check.
			if(dialog.isShowing()) 
			{
				dialog.dismiss();
			}
			
	 		if(tag == false)
	 		{
	 			CustomToast.showToast(RegisterScreen.this, "Error:"+error_msg, Color.RED);
	 		}
	 		else
	 		{
	 			CustomToast.showToast(RegisterScreen.this, "Succesfully Signed Up", Color.RED);
	 			Tracker t = ((ZeusApplication) getApplication()).getTracker(ZeusApplication.TrackerName.APP_TRACKER);
	 			t.setScreenName("Succesfully Signed Up");
	 			t.send(new HitBuilders.AppViewBuilder().build());
	 			// LoginScreen is pushed with no flags; finish() removes this screen so back does
	 			// not return to the form.
	 			Intent main = new Intent(c,LoginScreen.class);
	 			startActivity(main);
	 			finish();
	 		}
		}
		
		public void showProgressDialog(Context context, String title,
				String message) 
		{
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.show();
		}

	}
}
