/*
 * Wraps each call to the app's server API. Every method builds a list of form fields whose first
 * field, tag, names the operation, sends it through one JSONParser to the single API_URL and
 * returns the parsed JSON reply. API_URL is read from a system property once, when the class
 * loads, and otherwise falls back to the built-in address. All methods except addContact,
 * DeleteContact and UpdateContact log the reply, and any exception from the request goes straight
 * to the caller.
 */
package com.norratec.zeus.fromclass;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {

	/**
	 * One parser per instance, made in the constructor and reused by every request method.
	 */
	private JSONParser jsonParser;

	// The zeus.api.url system property points the app at another server, such as the API
	// replacement on this machine; on a phone it is unset.
	private static String API_URL = System.getProperty("zeus.api.url", "https://www.app.example/api/api_index.php");

	// constructor
	public UserFunctions() {
		jsonParser = new JSONParser();
	}

	/**
	 * function make Login Request
	 * */
	private static String LOGIN_TAG = "Login";
	
	/**
	 * The password is sent as passed in; whether it is plain or hashed depends on the caller.
	 */
	public JSONObject LoginUser(String email, String password) throws Exception {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", LOGIN_TAG));
		params.add(new BasicNameValuePair("Email", email));
		params.add(new BasicNameValuePair("Password", password));
		JSONObject json = jsonParser.getJSONFromUrl(API_URL, params);
		
		// If the parser returns null, toString throws a NullPointerException that propagates to
		// the caller like any other failure.
		Log.e("JSON", json.toString());
		return json;
	}
	private static String CHECKID = "CheckId";
	public JSONObject CheckId(String Id) throws Exception {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", CHECKID));
		// The Id field has the same name and spelling that SigUpUser sends for a new user.
		params.add(new BasicNameValuePair("Id", Id));
		JSONObject json = jsonParser.getJSONFromUrl(API_URL, params);
		
		Log.e("JSON", json.toString());
		return json;
	}

	/**
	 * function make Sign up Request
	 */
	private static String SIGN_UP = "SignUp";

	public JSONObject SigUpUser(Person person) throws Exception {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", SIGN_UP));
		params.add(new BasicNameValuePair("Id", person.personId));
		params.add(new BasicNameValuePair("Name", person.personName));
		params.add(new BasicNameValuePair("Email", person.personEmail));
		params.add(new BasicNameValuePair("Phone", person.personPhone));
		params.add(new BasicNameValuePair("DateTime", person.dateTime));
		// personPassword is sent exactly as it sits on the Person; after Person.hashPassword that
		// is the salt:hash text.
		params.add(new BasicNameValuePair("Password", person.personPassword));
		params.add(new BasicNameValuePair("Gender", person.personGender));
		JSONObject json = jsonParser.getJSONFromUrl(API_URL, params);
		
		Log.e("JSON", json.toString());

		return json;
	}

	private static String FORGET = "Forget";

	public JSONObject ForgetPassowrd(String email) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", FORGET));
		// The field name is lowercase email here, while LoginUser and SigUpUser send Email.
		params.add(new BasicNameValuePair("email", email));
		JSONObject json = jsonParser.getJSONFromUrl(API_URL, params);
		
		Log.e("JSON", json.toString());

		return json;
	}
	
	private static String GET_CONTACTS = "GET_CONTACTS";

	public JSONObject getContacts (String UserId) throws Exception {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", GET_CONTACTS));
		// The user key is spelled differently per tag: User_Id here, U_ID in addContact and
		// User_ID in ResetPassword.
		params.add(new BasicNameValuePair("User_Id", UserId));
		JSONObject json = jsonParser.getJSONFromUrl(API_URL, params);
		
		Log.e("JSON", json.toString());

		return json;
	}
	private static String INSERT_TAG = "AddContact";
	public JSONObject addContact(Contacts contact) throws Exception {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", INSERT_TAG));
		params.add(new BasicNameValuePair("Name", contact.contactName));
		params.add(new BasicNameValuePair("Email", contact.contactEmail));
		params.add(new BasicNameValuePair("Phone", contact.contactPhone));
		params.add(new BasicNameValuePair("DateTime", contact.dateTime));
		// contact.personId links the new contact to the user who owns it.
		params.add(new BasicNameValuePair("U_ID", contact.personId));
		JSONObject json = jsonParser.getJSONFromUrl(API_URL, params);
		return json;
	}
	private static String DELETE_CONTACT = "DeleteContact";

	public JSONObject DeleteContact(String ID) throws Exception {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", DELETE_CONTACT));
		// String.valueOf of a String gives the same text, or the four letters null when ID is
		// null.
		params.add(new BasicNameValuePair("ID", String.valueOf(ID)));
		JSONObject json = jsonParser.getJSONFromUrl(API_URL, params);
		return json;
	}

	private static String UPDATE = "UpdateContact";

	public JSONObject UpdateContact(Contacts contact) throws Exception {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", UPDATE));
		params.add(new BasicNameValuePair("Name", contact.contactName));
		params.add(new BasicNameValuePair("Email", contact.contactEmail));
		params.add(new BasicNameValuePair("Phone", contact.contactPhone));
		// contact_Id selects the row to change; the contact's DateTime and owner id are not sent
		// on update.
		params.add(new BasicNameValuePair("ID", String.valueOf(contact.contact_Id)));
		JSONObject json = jsonParser.getJSONFromUrl(API_URL, params);
		return json;
	}
	
	private static String RESET = "RESET_PASSWORD";
	
	public JSONObject ResetPassword(String UserId,String Newpassword)  throws Exception{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", RESET));
		params.add(new BasicNameValuePair("User_ID", UserId));
		// The new password goes out as passed in, with no hashing done here.
		params.add(new BasicNameValuePair("New_Password", Newpassword)); 
		JSONObject json = jsonParser.getJSONFromUrl(API_URL, params);
		Log.e("JSON", json.toString());

		return json;
	}
	
}
