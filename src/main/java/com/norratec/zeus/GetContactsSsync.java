/*
 * Replaces the local Contacts table with the contact list the server returns for the stored
 * Person, working on a background thread. doInBackground reads the personId and fetches the
 * response through UserFunctions. When success is 1, it deletes every Contacts row and saves one
 * new row for each entry in the "get" array. tag records whether that path completed;
 * onPostExecute checks it but does nothing further. Failures are only logged, with the message
 * kept in error_msg.
 */
package com.norratec.zeus;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.norratec.zeus.fromclass.ContactDetails;
import com.norratec.zeus.fromclass.Contacts;
import com.norratec.zeus.fromclass.Person;
import com.norratec.zeus.fromclass.UserFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetContactsSsync extends AsyncTask<Void, Void, Void> {

	JSONObject jason;
	Boolean tag = false;
	String error_msg = "";

	Context c;

	public GetContactsSsync(Context con) {
		c = con;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		UserFunctions functions = new UserFunctions();

		try {

			Person person = new Select("personId")
					.from(Person.class).executeSingle();
			jason = functions.getContacts(person.personId);

			String res = jason.getString("success");

			if (Integer.parseInt(res) == 1) {

				// delete all previous records
				new Delete().from(Contacts.class).execute();

				// "get" holds the server's contacts. An empty array leaves the table empty after
				// the delete above.
				JSONArray jasoncontacts = jason.getJSONArray("get");

				// Each entry needs Name, Email, Phone, User_Id, ID and dateTime. A missing key throws,
				// which ends the loop with the earlier rows saved and the old ones already gone.
				for (int i = 0; i < jasoncontacts.length(); i++) {

					// ContactDetails only stages the values; the Contacts row built from its
					// getters is what gets saved.
					ContactDetails con = new ContactDetails();

					con.setContactName(jasoncontacts.getJSONObject(i).getString(
							"Name"));
					con.setContactEmail(jasoncontacts.getJSONObject(i)
							.getString("Email"));
					con.setContactPhone(jasoncontacts.getJSONObject(i)
							.getString("Phone"));
					con.setUserId(jasoncontacts.getJSONObject(i).getString(
							"User_Id"));
					// The contact's own id. A non-numeric value throws here.
					int contact_Id = Integer.valueOf(jasoncontacts.getJSONObject(i)
							.getString("ID"));
					con.setDateTime(jasoncontacts.getJSONObject(i).getString(
							"dateTime"));

					// The constructor takes name, phone, email, user id, contact id and date time,
					// which is not the order the setters run above.
					Contacts contacts = new Contacts(con.getContactName(),
							con.getContactPhone(), con.getContactEmail(),
							con.getUserId(),contact_Id, con.getDateTime());

					contacts.save();

				}

				tag = true;

			}

			else {
				// A success value other than 1 leaves the existing rows untouched, since the
				// delete happens only on the success path.
				tag = false;

			}
		} catch (Exception e) {
			// Exceptions are only logged and stored in error_msg; nothing else in this class
			// reports them.
			Log.e("DO IN BACKGROUD Exception:", String.valueOf(e.getMessage()));
			error_msg = e.getMessage();

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (tag) {

		}

	}
}
