/*
 * Adds one emergency contact, typed in by hand or picked from the device address book. addContact
 * requires name, phone and email to be non-empty, stamps the current time and the stored user's
 * id, and hands the record to AddContactAsync. That task posts the record to the server, saves it
 * locally under the server-assigned ID, and texts the contact a message naming the user. On
 * success the screen closes; otherwise an error toast appears and the screen stays open.
 */
package com.norratec.zeus.fromclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norratec.zeus.ProgressDialogPopup;
import com.norratec.zeus.R;
import com.norratec.zeus.ZeusApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddEmergencyContact extends Activity implements View.OnClickListener {

	EditText et_name = null;
	EditText et_phoneNumber = null;
	EditText et_email = null;
	Button btn_cancel = null;
	Button btn_addContact = null;
	Button btn_pick = null;
	Contacts contacts;
	String name, phoneNumber, email, imageAddress;
	JSONObject jason;
	/**
	 * Request code that onActivityResult matches to the address-book pick.
	 */
	private static final int PICK_CONTACT = 1;
	Person p;
	int counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.prompts);
		et_name = (EditText) findViewById(R.id.et_nameaddcontactbox);
		et_phoneNumber = (EditText) findViewById(R.id.et_pnumberaddcontactbox);
		et_email = (EditText) findViewById(R.id.et_emailaddcontactbox);

		btn_cancel = (Button) findViewById(R.id.btn_canceladdcontactbox);
		btn_addContact = (Button) findViewById(R.id.btn_addcontactbox);
		btn_pick = (Button) findViewById(R.id.btn_pick_contact);

		btn_cancel.setOnClickListener(this);
		btn_pick.setOnClickListener(this);
		btn_addContact.setOnClickListener(this);
		p = new Person();
		// Only the personId column is selected, which is the only field addContact reads from p.
		p = new Select("personId").from(Person.class).executeSingle();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pick_contact:
			PickIntent();
			break;
		case R.id.btn_canceladdcontactbox:
			cancelContact();
			break;
		case R.id.btn_addcontactbox:
			addContact();
			break;

		}

	}

	private void PickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, PICK_CONTACT);
	}

	private void addContact() {
		name = et_name.getText().toString();
		phoneNumber = et_phoneNumber.getText().toString();
		email = et_email.getText().toString();

		// All three fields are required; if any is empty a red toast appears and nothing is sent.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNumber)
				&& !TextUtils.isEmpty(email)) {
			contacts = new Contacts();

			contacts.contactName = name;
			contacts.contactEmail = email;
			contacts.contactPhone = phoneNumber;
			Calendar c = Calendar.getInstance();
			// Day, full month name and year, then hours and minutes on a 24-hour clock.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"dd:MMMM:yyyy HH:mm");

			contacts.dateTime = sdf.format(c.getTime());

			// Ties the contact to the stored user, the same personId column that WelcomeScreen
			// fills from the server's User_Id.
			contacts.personId = p.personId;
			AddContactAsync add = new AddContactAsync(this);
			add.execute(contacts);
		} else {

			CustomToast.showToast(this,"Fields cant be empty",Color.RED);
			
		}

	}

	private void cancelContact() {
		finish();
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case (PICK_CONTACT):
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri contactData = data.getData();
				// The picked contact URI yields one row holding the contact's id, display name and
				// phone flag.
				Cursor c = getContentResolver().query(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					et_name.setText(c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));

					// HAS_PHONE_NUMBER reads as the string "1" when the contact has numbers; only
					// the first phone row is copied.
					if (hasPhone.equalsIgnoreCase("1")) {
						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id},
								null);
						phones.moveToFirst();
						String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						et_phoneNumber.setText(cNumber);
						phones.close();
					}
					
					
					// Each email row overwrites the field, so the last one returned stays; with no
					// emails, the field keeps whatever was typed.
					Cursor emailCur = getContentResolver().query( 
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
					while (emailCur.moveToNext()) 
					{
						String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						et_email.setText(email);
						
					}
					emailCur.close();
				}
				c.close();
			}
			break;
		}
	}
   /**
    * Sends one Contacts record to the server in the background; tag and error_msg carry the
    * outcome to onPostExecute.
    */
   public class AddContactAsync extends AsyncTask<Contacts, Void, Void> {
		Boolean tag = false;
		String error_msg = "";
		Context c;
		ProgressDialogPopup dialog;

		public AddContactAsync(Context con) {
			this.c = con;
			dialog = new ProgressDialogPopup(c);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();

		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Contacts... params) {
			UserFunctions functions = new UserFunctions();
			try {

				// On success the server returns the new record in AddContact; its ID becomes
				// contact_Id before the local save, so the local row carries the server's id.
				jason = functions.addContact(params[0]);
				String res = jason.getString("success");
				if (Integer.parseInt(res) == 1) {
					tag = true;
					JSONArray jasagain = jason.getJSONArray("AddContact");
					int id = Integer.valueOf(jasagain.getJSONObject(0).getString("ID"));
					params[0].contact_Id = id;
					params[0].save();
					
					// divideMessage splits the text into SMS-sized parts, which are sent as one
					// multipart message with no sent or delivery callbacks. tag is already true,
					// so an exception here is logged but the screen still reports success.
					SmsManager smsManager = SmsManager.getDefault();
					// Reads the full Person row for the name used in the message.
					Person p = new Select().all().from(Person.class).executeSingle();
					String msg = "Hello, ("
							+ p.personName
							+ ") has added you as a emergency contact for our application. Anytime ("
							+ p.personName
							+ ") is in danger, we will send you alerts in real-time.  Thanks!Try Our App Zeus - www.alertapp.example";

					ArrayList<String> parts = smsManager.divideMessage(msg);
					smsManager.sendMultipartTextMessage(params[0].contactPhone, null,
							parts, null, null);

				} else {
					tag = false;

					if (Integer.parseInt(jason.getString("error")) == 1) {
						error_msg = jason.getString("error_msg");
					}
				}
			} catch (Exception e) {
				Log.e("DO IN BACKGROUD Exception:", String.valueOf(e.getMessage()));
				error_msg = e.getMessage();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			return null;
		}

		/**
		 * Sets a title and message on the task's dialog, then shows it.
		 */
		public void showProgressDialog(Context context, String title,
				String message) {

			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// On failure a plain Toast shows the error text and the screen stays open for another
			// try.
			if (tag == false) {
				
				Toast.makeText(
						c,
						"Error:"
								+ error_msg,
						Toast.LENGTH_SHORT).show();

			} else {

				CustomToast.showToast(AddEmergencyContact.this,
						"Emergency Contact Added Successfully.",Color.GREEN);

				// Records an analytics screen view before the screen closes.
				Tracker t = ((ZeusApplication) getApplication()).getTracker(ZeusApplication.TrackerName.APP_TRACKER);
				t.setScreenName("Emergency Contact Added.");
				t.send(new HitBuilders.AppViewBuilder().build());
				finish();

			}

		}
	}
}
