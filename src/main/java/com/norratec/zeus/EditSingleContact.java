/*
 * Edits one locally stored contact, chosen by the contactId extra, and sends the changes to the
 * server. The changes are saved locally only when the server accepts them. onCreate loads the
 * Contacts row, fills the name, email and phone fields, and wires the update and cancel buttons.
 * The update handler re-reads the row, copies the field text into it and passes it to
 * UpdateContactAsync. That task shows a non-cancellable progress dialog and calls UserFunctions
 * off the main thread. When the response's success is 1, it saves the row and closes the screen.
 */
package com.norratec.zeus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norratec.zeus.fromclass.ContactDetails;
import com.norratec.zeus.fromclass.Contacts;
import com.norratec.zeus.fromclass.CustomToast;
import com.norratec.zeus.fromclass.UserFunctions;

import org.json.JSONObject;

public class EditSingleContact extends Activity{

	Button btn_update = null;
	Button	btn_cencel = null;
	EditText et_name = null;
	EditText et_email = null;
	EditText et_phone = null;
	 JSONObject jason;
	 ContactDetails contactDetails = null;
	 Contacts contacts = null;
	 int contact_id;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.editsingle_contact_layout);
    
	ActionBar actionBar = getActionBar();
    if(actionBar!=null)
    {
    	actionBar.setTitle(" ");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }
    // android.R.id.home is the action bar's home icon view, and the padding shifts it to the
    // right.
    ImageView imageview = (ImageView)findViewById(android.R.id.home);
    imageview.setPadding(20, 0, 0, 0);
  
	// A missing extra gives 0. The checks below treat that as no contact, so the fields stay empty
	// and Update does nothing.
	contact_id = getIntent().getIntExtra("contactId", 0);
	
	if(contact_id>0)
	{
		contacts = new Select().all().from(Contacts.class).where("contact_Id=?", contact_id).executeSingle();
	}
	
	btn_update = (Button)findViewById(R.id.btn_rs_update);
	btn_update.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(contact_id>0)
			{
				// A fresh row is fetched and the edited text is copied into it in memory. The
				// database is written only if the server later reports success.
				Contacts con = new Select().all().from(Contacts.class).where("contact_Id=?", contact_id).executeSingle();
				
				con.contactName = et_name.getText().toString();
				con.contactEmail = et_email.getText().toString();
				con.contactPhone = et_phone.getText().toString();
				
				UpdateContactAsync update = new UpdateContactAsync(EditSingleContact.this);
				update.execute(con);
				
			}

		}
	});
	btn_cencel = (Button)findViewById(R.id.btn_cencel);
	btn_cencel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			onBackPressed();
			
		}
	});
	et_name = (EditText)findViewById(R.id.et_rs_name);
	et_email = (EditText)findViewById(R.id.et_rs_email);
	et_phone = (EditText)findViewById(R.id.et_rs_number);
	
	if(contacts!=null)
	{
		et_email.setText(contacts.contactEmail);
		et_name.setText(contacts.contactName);
		et_phone.setText(contacts.contactPhone);
	}
	
}
@Override
public void onBackPressed() {
	
	super.onBackPressed();
	
	Intent intent = new Intent();
	 intent.putExtra("con", contactDetails);
	 // Back, cancel and the home button all return RESULT_OK, whether or not anything was saved.
	 // EditContactsActivity checks only the request code.
	 setResult(RESULT_OK, intent);
	 finish();
}

@Override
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
 * Sends one edited Contacts row to the server. The fields tag and error_msg pass the outcome from
 * the background thread to onPostExecute.
 */
public class UpdateContactAsync extends AsyncTask<Contacts, Void, Void> {
	
	Boolean tag=false;
	String error_msg="";

	Context c;
	ProgressDialogPopup dialog;

	public UpdateContactAsync(Context con) {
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
	protected Void doInBackground(Contacts... params) {
		UserFunctions functions = new UserFunctions();
		
		try {
			jason = functions.UpdateContact(params[0]);
			String res = jason.getString("success");
			if(Integer.parseInt(res)==1){
				
				 // The row is saved only after success 1, so a rejected update leaves the database
				 // unchanged.
				 params[0].save();
				 tag = true;
			}
			
			else{
				tag=false;
				// error_msg is filled only when the server sends error 1; other failures show just
				// "Error:".
				if(Integer.parseInt(jason.getString("error"))==1){
					error_msg = jason.getString("error_msg");
				}
				
			}

		} catch (Exception e) {
			// A network failure or a missing or non-numeric key lands here with tag still false.
			Log.e("DO IN BACKGROUD Exception:", String.valueOf(e.getMessage()));
			error_msg= e.getMessage();	

			if(dialog.isShowing())
				dialog.dismiss();
		} 
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if(dialog.isShowing())
			dialog.dismiss();

		// On failure the screen stays open with the edited text, so the user can try again.
		if(!tag){

			CustomToast.showToast(EditSingleContact.this,"Error:"+error_msg,Color.RED);
			}
			else
			{
				 CustomToast.showToast(EditSingleContact.this,"Contact Updated",Color.GREEN);
				 
					// Get tracker.
					Tracker t = ((ZeusApplication) getApplication()).getTracker(
					    ZeusApplication.TrackerName.APP_TRACKER);

					// Set screen name.
					t.setScreenName("Contact Updated.");

					// Send a screen view.
					t.send(new HitBuilders.AppViewBuilder().build());
					
					// Finishing here sets no result, so the caller gets RESULT_CANCELED.
					// EditContactsActivity ignores the result code and re-reads its list in
					// onResume.
					finish();
			}

	}
	
	
}

}
