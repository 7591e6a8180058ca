/*
 * Lets a signed-in user change their password. The button handler loads the stored Person and
 * checks the old password locally with checkPassword. It requires the new password to be at least
 * five characters, then starts ResetPasswordAsync with the user ID and the new password. The task
 * calls UserFunctions.ResetPassword off the UI thread and, on success 1, saves the hashed new
 * password to the local Person. onPostExecute shows a toast and sends an analytics hit for either
 * outcome, and on success goes back through the host activity.
 */
package com.norratec.zeus;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norratec.zeus.fromclass.CustomToast;
import com.norratec.zeus.fromclass.Person;
import com.norratec.zeus.fromclass.UserFunctions;

import org.json.JSONObject;

public class ResetFragment extends Fragment
{
	EditText et_old_password = null, et_new_password = null;
	/**
	 * Holds the last reset response, written by ResetPasswordAsync.
	 */
	JSONObject jason;
	Button btn_reset = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// The views are bound here, and the click listener is attached later in onActivityCreated.
		View rootView = inflater.inflate(R.layout.changepassword_layout,container, false);
		
		et_old_password = (EditText) rootView.findViewById(R.id.et_old_password);
		et_new_password = (EditText) rootView.findViewById(R.id.et_new_password);
		btn_reset = (Button) rootView.findViewById(R.id.btn_reset_password);
		
		return rootView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		btn_reset.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				String uid = null, username = null, password = null;
				// executeSingle returns one Person row, or null when the table is empty.
				Person p = new Select().all().from(Person.class).executeSingle();
				if(p!=null)
				{
					uid = p.personId.toString();
					username = p.personEmail;
					password = p.personPassword;
					
				}
				// With no stored Person, or with a blank email or password, the tap does nothing
				// and shows no message.
				if(username != null && password != null && uid != null)
				{
					if(!username.equals("") && !password.equals(""))
					{
						String userpassword = et_old_password.getText().toString();
						// The old password is verified against the stored Person before any
						// network call is made.
						if (p.checkPassword(userpassword)) 
						{
							String pass = et_new_password.getText().toString();
							// For example, "abcd" (4 characters) is rejected and "abcde" (5) is
							// accepted; spaces count toward the length.
							if(!TextUtils.isEmpty(pass) && pass.length()>=5)
							{
								ResetPasswordAsync reset=new ResetPasswordAsync(getActivity());
								// The argument order matters: doInBackground reads params[0] as
								// the user ID and params[1] as the new password.
								reset.execute(uid,et_new_password.getText().toString());
							}
				    		else
				    		{
				    			CustomToast.showToast(getActivity(), "Password Should Be Atleast 5 characts Long.", Color.RED);
				    		}
						}
						else
						{
							CustomToast.showToast(getActivity(), "Incorrect Password.", Color.RED);
						}						
					}
				}
			}
		});
	}
	
	public class ResetPasswordAsync extends AsyncTask<String, Void, Void>
	{
		Boolean tag = false;
		String error_msg="";
		ProgressDialogPopup dialog;
		Context c;
		public ResetPasswordAsync(Context con)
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
		protected Void doInBackground(String... params) 
		{
			UserFunctions userfunction = new UserFunctions(); 
			try 
			{
				jason = userfunction.ResetPassword(params[0], params[1]);					
				String res = jason.getString("success"); 		                 	 
				if(Integer.parseInt(res) == 1)
				{
					// Only after the server confirms is the Person reloaded and given the hashed
					// new password, so later local checks match it.
					Person p = new Select().all().from(Person.class).executeSingle();	
					p.personPassword = Person.hashPassword(params[1]);
					p.save();
					tag = true;
				}
				else
				{	
					tag = false;
					// The error flag is read only on failure; a missing key throws and its message
					// becomes error_msg.
					if(Integer.parseInt(jason.getString("error")) ==1)
					{
						error_msg = jason.getString("error_msg"); // here we will get error msg
					}
				}
			}
			catch (Exception e)
			{
				Log.e("DO IN BACKGROUD Exception:", String.valueOf(e.getMessage()));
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
			// The catch block may already have dismissed the dialog.
			if(dialog.isShowing()) 
			{
				dialog.dismiss();
			}
			
	 		// Both outcomes send a screen-view hit, each with its own screen name.
	 		if(tag == false)
	 		{
	 			CustomToast.showToast(getActivity(), "Can't Update Password", Color.GREEN);
	 			Tracker t = ((ZeusApplication) getActivity().getApplication()).getTracker(ZeusApplication.TrackerName.APP_TRACKER);
	 			t.setScreenName("Can't Password Updated");
	 			t.send(new HitBuilders.AppViewBuilder().build());
	 		}
	 		else
	 		{
	 			CustomToast.showToast(getActivity(), "Password Updated", Color.GREEN);
	 			Tracker t = ((ZeusApplication) getActivity().getApplication()).getTracker(ZeusApplication.TrackerName.APP_TRACKER);
	 			t.setScreenName("Password Updated");
	 			t.send(new HitBuilders.AppViewBuilder().build());
	 			// Going back through the host activity leaves this screen after a successful
	 			// change.
	 			getActivity().onBackPressed();
	 		}
		}
	}
}
