/*
 * Lets a user sign in with email and password and, on success, loads their data into local storage
 * before opening the main screen. A tap on the login button with both fields filled starts a new
 * Userlogin task. That task shows a progress dialog and calls UserFunctions.LoginUser off the UI
 * thread. On success it saves a Person row with the hashed password and the current date, then
 * fetches the user's contacts and rewrites the local Contacts table. It passes its outcome to
 * onPostExecute through tag and error_msg, where the user sees either an error toast or
 * SlidingMenuFromClassActivity in a fresh task.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norratec.zeus.fromclass.ContactDetails;
import com.norratec.zeus.fromclass.Contacts;
import com.norratec.zeus.fromclass.CustomToast;
import com.norratec.zeus.fromclass.Person;
import com.norratec.zeus.fromclass.SecurePreferences;
import com.norratec.zeus.fromclass.UserFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginScreen extends Activity
{
	/**
	 * Userlogin reads the credentials from these fields when it runs; they are not passed to it as
	 * parameters.
	 */
	EditText et_username = null, et_password = null;
	/**
	 * Holds the last login response, written by Userlogin.doInBackground.
	 */
	JSONObject jason;
	TextView tv_forgotpassword;
	Button btn_login;
	
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.loginscreen);
      
      ActionBar actionbar = getActionBar();
      if (actionbar != null)
      {
    	  actionbar.setTitle(" ");
    	  actionbar.setDisplayHomeAsUpEnabled(true);
		  actionbar.setDisplayShowHomeEnabled(false);
      }
      
      btn_login = (Button) findViewById(R.id.btn_loginbutton);
 	  et_username = (EditText) findViewById(R.id.et_login_username);
 	  et_password = (EditText) findViewById(R.id.et_login_password);
 	  tv_forgotpassword = (TextView) findViewById(R.id.tvforgetpassowrd);
 	  // The string resource is parsed as HTML, so any markup in it is shown styled.
 	  tv_forgotpassword.setText(Html.fromHtml(getString(R.string.forgotpassowrd_text)));
 	  
 	 // Shrinks the link text slightly while it is pressed
 	 tv_forgotpassword.setOnTouchListener(new View.OnTouchListener() 
	 {
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			 int eventint = event.getAction();
			
			 switch(eventint)
			{
			 	case MotionEvent.ACTION_DOWN :
			 		tv_forgotpassword.setTextSize(16);
			 	break;
			 	case MotionEvent.ACTION_UP :
			 	case MotionEvent.ACTION_CANCEL : 
			 		tv_forgotpassword.setTextSize(17);
			 	break;
			}
			
			// Returning false leaves the event unconsumed, so the click listener below still fires
			// when the finger lifts.
			return false;
		}
	});
 	  
 	  tv_forgotpassword.setOnClickListener(new View.OnClickListener() 
 	  {
		
		@Override
		public void onClick(View view)
		{
			Intent forgot = new Intent(LoginScreen.this,ForgotActivity.class);
			startActivity(forgot);
		}
	});
 	
 	 btn_login.setOnClickListener(new View.OnClickListener() 
	  {
		@Override
		public void onClick(View v)
		{
			// TextUtils.isEmpty only rejects zero-length text, so whitespace-only input passes
			// this check.
			if(!TextUtils.isEmpty(et_username.getText()) && !TextUtils.isEmpty(et_password.getText()))
			{				
				// A new task is built on each tap because an AsyncTask instance can be executed
				// only once.
				Userlogin login = new Userlogin(LoginScreen.this);
				login.execute();
			}
			else
			{
				CustomToast.showToast(LoginScreen.this, "Please fill into all fields.", Color.RED);
			}
		}
	});
      
   }
   
   @Override
 	public boolean onOptionsItemSelected(MenuItem item)
 	{
 		switch (item.getItemId()) 
 		{
 			// The up arrow enabled in onCreate behaves like the back button.
 			case android.R.id.home:
 			{
	 			onBackPressed();
	 			return true;
 			}
 			default:
	 			return super.onOptionsItemSelected(item);
 		}
 	}
   
   public class Userlogin extends AsyncTask<Void, Void, Void>
  	 {
  		 /**
  		  * Set to true only when login reports success 1, and reset to false if the contacts fetch
  		  * then fails; onPostExecute branches on it.
  		  */
  		 Boolean tag = false;
  		 /**
  		  * Text shown after "Error:" in the toast: the server's error_msg, an exception message,
  		  * or empty when a step failed without one.
  		  */
  		 String error_msg="";
  		 ProgressDialogPopup dialog;
  		 Context c;
  		 public Userlogin(Context con)
  		 {
			c = con;
			dialog = new ProgressDialogPopup(c);
			// The dialog cannot be dismissed by back or an outside touch, so it stays up until the
			// task ends.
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
  			UserFunctions functions = new UserFunctions();
  			try
  			{
  				jason = functions.LoginUser(et_username.getText().toString(), et_password.getText().toString());
  				// success arrives as a string; parseInt throws on a non-numeric value, which lands
  				// in the catch block below.
  				String res = jason.getString("success"); 
  				if(Integer.parseInt(res) == 1)
    		    {
    				tag = true;
    				// Only the first element of the login array is read.
    				JSONArray logindetail = jason.getJSONArray("login");		    					
    		        final String email = et_username.getText().toString();
    				final String password = et_password.getText().toString();		    				
    				final String uid = logindetail.getJSONObject(0).getString("ID");
    				final String fullname = logindetail.getJSONObject(0).getString("FullName");
    				final String Phone = logindetail.getJSONObject(0).getString("Phone");		   
    				final String gender = logindetail.getJSONObject(0).getString("Gender");
    				Calendar c = Calendar.getInstance();
    				// Day, full month name and year separated by colons, formatted in the device's
    				// default locale.
    				SimpleDateFormat sdf = new SimpleDateFormat("dd:MMMM:yyyy");
    				String date = sdf.format(c.getTime());
    			    // Person.hashPassword converts the password before it is stored on the Person
    			    // row.
    			    Person p = new Person(fullname, Person.hashPassword(password), Phone, email, date, uid,gender);
    	            p.save();    				
    				// Contacts are requested with the server ID taken from the login response.
    				JSONObject jsoncontact = functions.getContacts(uid);
    				if (Integer.parseInt(jsoncontact.getString("success")) == 1) 
    				{
    					// All local Contacts rows are deleted only when the fetch succeeds, so a
    					// failed fetch leaves the old rows in place.
    					new Delete().from(Contacts.class).execute();
    					JSONArray jasoncontacts = jsoncontact.getJSONArray("get");
    					// The inserts share one transaction. endTransaction in finally commits
    					// only after setTransactionSuccessful, so an exception mid-loop rolls the
    					// inserts back. The delete above runs outside the transaction.
    					ActiveAndroid.beginTransaction();    
    					try 
    					{
    						for (int i = 0; i < jasoncontacts.length(); i++) 
    						{
    							ContactDetails con = new ContactDetails();    									    									
    							con.setContactName(jasoncontacts.getJSONObject(i).getString("Name"));
    							con.setContactEmail(jasoncontacts.getJSONObject(i).getString("Email"));
    							con.setContactPhone(jasoncontacts.getJSONObject(i).getString("Phone"));
    							con.setUserId(jasoncontacts.getJSONObject(i).getString("User_Id"));
    							// Integer.valueOf throws NumberFormatException on a non-numeric
    							// ID, which aborts the loop and the transaction.
    							final int contact_Id = Integer.valueOf(jasoncontacts.getJSONObject(i).getString("ID"));    						
    							con.setDateTime(jasoncontacts.getJSONObject(i).getString("dateTime"));
    							Contacts contactd = new Contacts(con.getContactName(),con.getContactPhone(),con.getContactEmail(),con.getUserId(),contact_Id,con.getDateTime());
    						    contactd.save();    									    									
    						}
    						ActiveAndroid.setTransactionSuccessful();
    					}
    					finally
    					{
    						ActiveAndroid.endTransaction();
    					}
    				}
    				else 
    				{
    					// A failed contacts fetch makes onPostExecute show an error, while the
    					// Person row saved above stays.
    					tag = false;
    				}
    			} 
  				else 
  				{
  					tag = false;
  					// error is read only on the failure path; if the key is missing, getString
  					// throws and the exception message becomes error_msg.
  					if(Integer.parseInt(jason.getString("error")) ==1)
  					{
  						error_msg = jason.getString("error_msg"); // here we will get error msg
  						// When the server reports an error, the username, password and u_id
  						// entries in the ZEUS secure preferences are blanked.
  						SecurePreferences securePreferences = new SecurePreferences(c, "ZEUS", "SECURE_PREFS_KEY_PLACEHOLDER", true);
  						securePreferences.put("username", "");
  						securePreferences.put("password", "");
  						securePreferences.put("u_id", "");
  					}
  				}
  			}
  			catch (Exception e)
  			{
		    	  Log.e("DO IN BACKGROUD Exception:", String.valueOf(e.getMessage()));
		    	  // getMessage can be null, in which case the toast reads "Error:null".
		    	  error_msg = e.getMessage(); 
		    	  if (dialog.isShowing())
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
  			// The isShowing check is needed because the catch block may already have dismissed the
  			// dialog.
  			if (dialog.isShowing()) 
  			{
  				dialog.dismiss();
  			}
  			
  			if (tag == false) 
  			{
  				CustomToast.showToast(LoginScreen.this, "Error:" + error_msg, Color.RED);
			} 
  			else 
  			{   
  				// Only a successful login sends this screen-view hit.
  				Tracker t = ((ZeusApplication) getApplication()).getTracker(ZeusApplication.TrackerName.APP_TRACKER);
  				t.setScreenName("Logged In Through LoginActivity");
  				t.send(new HitBuilders.AppViewBuilder().build());
  				Intent main = new Intent(c, SlidingMenuFromClassActivity.class);
  				// NEW_TASK together with CLEAR_TASK empties the existing back stack, so back from
  				// the main screen does not return here.
  				main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
  				startActivity(main);
  				finish();
    		}
  		}
		  		 
  		 public void showProgressDialog(Context context, String title, String message)
  		 {
  	        dialog.setTitle(title);
  	        dialog.setMessage(message);
  	        dialog.setCancelable(false);
  	        dialog.show();
  		 }	 
  	}
}
