/*
 * Robolectric tests of adding, picking, deleting and editing emergency contacts, each checked on
 * the screen, in the local Contacts table and on the server through UserFunctions. A small content
 * provider plays the phone's address book for the pick test.
 */
package com.norratec.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.norratec.zeus.fromclass.AddEmergencyContact;
import com.norratec.zeus.fromclass.Contacts;
import com.norratec.zeus.fromclass.Person;
import com.norratec.zeus.fromclass.UserFunctions;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactsTest extends PhoneTest {

	/** The phone's contacts: Dana, with a phone number and an email. */
	public static class PhoneContacts extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every query with one row for contact 7. The data1 column holds the phone number
		 * when the uri path names phones and the email otherwise, so phone queries and email
		 * queries get different values.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "has_phone_number", "display_name", "data1" });
			cursor.addRow(new Object[] { 7, "1", "Dana", uri.getPath().contains("phones") ? "555-0166" : "dana@mail.example" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The server's list of the user's contacts, read under the get key.
	 */
	private static JSONArray serverContacts(Person user) throws Exception {
		return new UserFunctions().getContacts(user.personId).getJSONArray("get");
	}

	@Test
	public void addContactStoresItWithTheServersIdAndTextsTheContact() throws Exception {
		Person user = logIn("Adder");
		AddEmergencyContact add = Robolectric.setupActivity(AddEmergencyContact.class);
		type(add, R.id.et_nameaddcontactbox, "Cleo");
		type(add, R.id.et_pnumberaddcontactbox, "555-0177");
		type(add, R.id.et_emailaddcontactbox, "cleo@mail.example");
		click(add, R.id.btn_addcontactbox);
		assertEquals("Emergency Contact Added Successfully.", toast());
		// A successful add closes the screen.
		assertTrue(add.isFinishing());
		Contacts stored = new Select().from(Contacts.class).executeSingle();
		// The local row carries the id that the server gave the new contact.
		assertEquals(serverContacts(user).getJSONObject(0).getInt("ID"), stored.contact_Id);
		assertEquals("Cleo", serverContacts(user).getJSONObject(0).getString("Name"));
		// The new contact is also sent a text saying they were added.
		assertEquals("555-0177", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertTrue(String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts())
				.startsWith("Hello, (Adder) has added you as a emergency contact"));
	}

	@Test
	public void addContactPicksFromThePhoneAndNeedsEveryField() throws Exception {
		Person user = logIn("Picker");
		// Registers the provider under the contacts authority so that the screen's queries reach
		// it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		AddEmergencyContact add = Robolectric.setupActivity(AddEmergencyContact.class);
		click(add, R.id.btn_pick_contact);
		// Returns the picked contact's uri to the screen as the result of the picker it started.
		shadowOf(add).receiveResult(nextActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("Dana", text(add, R.id.et_nameaddcontactbox));
		assertEquals("555-0166", text(add, R.id.et_pnumberaddcontactbox));
		assertEquals("dana@mail.example", text(add, R.id.et_emailaddcontactbox));

		// Emptying one filled field is enough to block the add, and nothing reaches the server.
		type(add, R.id.et_emailaddcontactbox, "");
		click(add, R.id.btn_addcontactbox);
		assertEquals("Fields cant be empty", toast());
		assertFalse(add.isFinishing());
		assertEquals(0, serverContacts(user).length());
	}

	@Test
	public void editContactsDeletesOnTheServerThenHereAndALongPressOpensThePressedRow() throws Exception {
		Person user = logIn("Edie", "Ann", "Bob");
		EditContactsActivity edit = Robolectric.setupActivity(EditContactsActivity.class);
		ListView list = (ListView) edit.findViewById(R.id.lsteditcontacts);
		assertEquals(2, list.getChildCount());
		// Tapping the first row's close icon deletes that contact on the server and then locally,
		// leaving Bob's server id as the only stored row.
		list.getChildAt(0).findViewById(R.id.iv_contactclose).performClick();
		idle();
		assertEquals("Contact Deleted.", toast());
		assertEquals(1, serverContacts(user).length());
		int bob = serverContacts(user).getJSONObject(0).getInt("ID");
		assertEquals(bob, ((Contacts) new Select().from(Contacts.class).executeSingle()).contact_Id);

		idle();
		// A long press on the new first row opens the single-contact editor with that contact's
		// id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals(bob, nextActivity().getIntExtra("contactId", 0));
	}

	/**
	 * The editor loads the contact by the contactId extra, saves the new name to the server and to
	 * the local row, and finishes.
	 */
	@Test
	public void editOneContactUpdatesTheServerThenTheStoredRow() throws Exception {
		Person user = logIn("Eddy", "Ann");
		Contacts ann = new Select().from(Contacts.class).executeSingle();
		EditSingleContact edit = Robolectric.buildActivity(EditSingleContact.class,
				new Intent().putExtra("contactId", ann.contact_Id)).setup().get();
		assertEquals("Ann", text(edit, R.id.et_rs_name));
		type(edit, R.id.et_rs_name, "Anna");
		click(edit, R.id.btn_rs_update);
		assertEquals("Contact Updated", toast());
		assertTrue(edit.isFinishing());
		assertEquals("Anna", ((Contacts) new Select().from(Contacts.class).executeSingle()).contactName);
		assertEquals("Anna", serverContacts(user).getJSONObject(0).getString("Name"));

		// Deleting the contact on the server first makes the next update fail with the server's
		// error.
		new UserFunctions().DeleteContact(String.valueOf(ann.contact_Id));
		edit = Robolectric.buildActivity(EditSingleContact.class, new Intent().putExtra("contactId", ann.contact_Id)).setup().get();
		click(edit, R.id.btn_rs_update);
		assertEquals("Error:Contact not found", toast());
	}
}
