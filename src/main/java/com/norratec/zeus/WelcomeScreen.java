/*
 * Serves as the entry screen that either sends an already stored user straight to the main
 * sliding-menu screen or lets them sign in with Facebook, register, or open the login screen.
 * onCreate wires the Facebook lifecycle helper and then checks the local Person table; a stored
 * row with an email and a non-empty id skips ahead at once. When Facebook returns the profile, its
 * fields are copied into the shared person field and the UserFacebook task runs in the background.
 * That task asks the server whether the Facebook id is known, then either stores the returned
 * account and its contacts locally or signs the person up. On success it opens the main screen
 * with a cleared task stack; on failure it shows a red toast.
 */
package com.norratec.zeus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norratec.zeus.fromclass.ContactDetails;
import com.norratec.zeus.fromclass.Contacts;
import com.norratec.zeus.fromclass.CustomToast;
import com.norratec.zeus.fromclass.Person;
import com.norratec.zeus.fromclass.UserFunctions;
import com.splunk.mint.Mint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeScreen extends Activity {

	/**
	 * Receives every lifecycle event of this activity after super, so the Facebook session follows
	 * the screen's state; it is created first thing in onCreate.
	 */
	private UiLifecycleHelper uiHelper;
	Button btn_register = null;
	TextView tv_login = null;
	/**
	 * Filled from the Facebook profile in onUserInfoFetched and read by UserFacebook only when the
	 * server does not know the id and the person must be signed up.
	 */
	Person person;
	/**
	 * Holds the last server response; UserFacebook writes it from its background thread.
	 */
	JSONObject jason;
	/**
	 * Read permissions requested by the Facebook login button; email is included because
	 * personEmail is taken from the profile.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList(
			"user_friends", "email", "user_photos");
	LoginButton btn_facebook;

	/**
	 * Only logs session changes; the sign-in flow itself starts from the login button's user-info
	 * callback.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				Log.d("FacebookSampleActivity", "Facebook session opened");
			} else if (state.isClosed()) {
				Log.d("FacebookSampleActivity", "Facebook session closed");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, statusCallback);
		// The helper gets the saved state so that an existing Facebook session can be restored.
		uiHelper.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		setContentView(R.layout.welcomescreen);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
		}

		showHashKey(this);

		btn_facebook = (LoginButton) findViewById(R.id.btn_facebookLogin);
		btn_facebook.setReadPermissions(PERMISSIONS);
		btn_facebook
				.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

					@Override
					public void onUserInfoFetched(GraphUser user) {
						// A null user means no profile is available; isFinishing skips the work
						// once this activity is closing, for example after the stored-user
						// redirect below.
						if (user != null && !isFinishing()) {
							person = new Person();
							// If gender or email is missing from the profile, toString throws
							// NullPointerException; the catch leaves that field and any later ones
							// unset, but the server check below still runs.
							try {
								person.personName = user.getName();
								person.personId = user.getId();
								person.personGender = user.asMap()
										.get("gender").toString();
								person.personEmail = user.getProperty(
										"email").toString();
							} catch (NullPointerException e) {
								Log.e("NullPointerExecption.",
										"NullPointerExecption");
							}
							// Runs the server lookup with the Facebook id; the person built above
							// is used only if that id is not yet registered.
							UserFacebook face = new UserFacebook(
									WelcomeScreen.this);
							face.execute(user.getId());

							// Records an analytics screen view for the Facebook login attempt.
							Tracker t = ((ZeusApplication) getApplication())
									.getTracker(ZeusApplication.TrackerName.APP_TRACKER);
							t.setScreenName("Logging in with FB.");
							t.send(new HitBuilders.AppViewBuilder().build());
						}

					}
				});
		
		btn_register = (Button) findViewById(R.id.btn_ws_register);
		tv_login = (TextView) findViewById(R.id.tv_ws_login);
		tv_login.setText(Html.fromHtml(getString(R.string.loginhere_text)));

		// Shrinks the text from 17 to 16 while it is pressed and restores it on release or cancel;
		// returning false lets the click listener below still get the tap.
		tv_login.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventint = event.getAction();
				switch (eventint) {
				case (MotionEvent.ACTION_DOWN):
					tv_login.setTextSize(16);
					break;
				case (MotionEvent.ACTION_UP):
				case (MotionEvent.ACTION_CANCEL):
					tv_login.setTextSize(17);
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Reads the first stored Person row; a user counts as signed in only with an email and a
		// non-empty id. The listeners below are still set even when this branch finishes the
		// activity.
		Person p = new Select().all().from(Person.class).executeSingle();
		String uid = null, username = null;
		if (p != null) {
			uid = p.personId.toString();
			username = p.personEmail;
		}
		if (username != null && uid != null && !uid.equals("")) {
			Intent main = new Intent(this, SlidingMenuFromClassActivity.class);
			// NEW_TASK with CLEAR_TASK removes this screen from the back stack, so Back from the
			// main screen does not return here.
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(main);
			finish();
		}

		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent(getApplicationContext(),
						RegisterScreen.class);
				startActivity(in);

			}
		});

		tv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent(getApplicationContext(),
						LoginScreen.class);
				startActivity(in);

			}
		});

	}

	@SuppressWarnings("unused")
	public boolean checkPermissions() {
		Session s = Session.getActiveSession();
		if (s != null) {
			return s.getPermissions().contains("publish_actions");
		} else
			return false;
	}

	@SuppressWarnings("unused")
	public void requestPermissions() {
		Session s = Session.getActiveSession();
		if (s != null)
			s.requestNewPublishPermissions(new Session.NewPermissionsRequest(
					this, "publish_actions"));
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		uiHelper.onSaveInstanceState(savedState);
	}



	/**
	 * Logs, under the keyhash tag, a Base64 SHA digest of each signature of this package; a lookup
	 * or digest failure is swallowed and nothing is logged.
	 */
	public void showHashKey(Context context) {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.norratec.zeus", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// A fresh digest per signature keeps each logged hash independent of the others.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("keyhash",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

		}
	}

	/**
	 * Background task behind Facebook sign-in: it shows a progress dialog the user cannot dismiss,
	 * reconciles the Facebook id with the server, then on the UI thread either opens the main
	 * screen or shows the error. tag carries the outcome from doInBackground to onPostExecute.
	 */
	public class UserFacebook extends AsyncTask<String, Void, Void> {
		Boolean tag = false;
		/**
		 * Text shown after "Error:"; it stays empty when the server reports failure without error
		 * set to 1.
		 */
		String error_msg = "";
		Context c;
		ProgressDialogPopup dialog;

		public UserFacebook(Context con) {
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
		protected Void doInBackground(String... params) {
			UserFunctions functions = new UserFunctions();
			try {

				// A success value of 1 means the Facebook id already has an account; any other
				// value takes the sign-up branch.
				jason = functions.CheckId(params[0]);
				String res = jason.getString("success");
				if (Integer.parseInt(res) == 1) {
					// Only the first element of CheckId is read; it holds the account fields.
					JSONArray logindetail = jason
							.getJSONArray("CheckId");
					String email = logindetail.getJSONObject(0).getString(
							"Email");
					String password = logindetail.getJSONObject(0).getString(
							"Password");
					String uid = logindetail.getJSONObject(0).getString(
							"ID");
					String fullname = logindetail.getJSONObject(0).getString(
							"FullName");
					String Phone = logindetail.getJSONObject(0).getString(
							"Phone");
					String gender = logindetail.getJSONObject(0).getString(
							"Gender");

					// This local Calendar c hides the task's context field c inside this block;
					// the format gives day, full month name and year separated by colons.
					Calendar c = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd:MMMM:yyyy");
					String date = sdf.format(c.getTime());
					// Stores the account with the password passed through Person.hashPassword;
					// this row is what onCreate later finds to skip the welcome screen.
					new Person(fullname, Person.hashPassword(password), Phone, email, date, uid,
							gender).save();

					JSONObject jsoncontact = functions.getContacts(uid);
					if (Integer.parseInt(jsoncontact
							.getString("success")) == 1) {
						// Local contacts are wiped only after the contact request reports success,
						// so a failed request keeps the old list.
						new Delete().from(Contacts.class).execute();
						JSONArray jasoncontacts = jsoncontact
								.getJSONArray("get");
						// All inserts share one transaction; a missing field or a non-numeric ID
						// throws, endTransaction in finally rolls back every insert, and the outer
						// catch reports the message.
						ActiveAndroid.beginTransaction();
						try {
							for (int i = 0; i < jasoncontacts.length(); i++) {

								// ContactDetails only carries the parsed values into the Contacts
								// row built below.
								ContactDetails con = new ContactDetails();
								con.setContactName(jasoncontacts.getJSONObject(
										i).getString("Name"));
								con.setContactEmail(jasoncontacts
										.getJSONObject(i).getString(
												"Email"));
								con.setContactPhone(jasoncontacts
										.getJSONObject(i).getString(
												"Phone"));
								con.setUserId(jasoncontacts.getJSONObject(i)
										.getString("User_Id"));
								int contact_Id = Integer
										.valueOf(jasoncontacts.getJSONObject(i)
												.getString("ID"));

								con.setDateTime(jasoncontacts.getJSONObject(i)
										.getString("dateTime"));

								new Contacts(con.getContactName(),
										con.getContactPhone(),
										con.getContactEmail(),
										con.getUserId(), contact_Id,
										con.getDateTime()).save();
							}

							ActiveAndroid.setTransactionSuccessful();
						} finally {
							ActiveAndroid.endTransaction();

						}

						// If the contact request does not report success, tag stays false and an
						// error toast with an empty message appears, although the Person row was
						// already saved.
						tag = true;

					}
				} else {

					// The id is unknown, so the profile gathered from Facebook is sent to create
					// an account and saved locally only once the server accepts it.
					jason = functions.SigUpUser(person);
					if (Integer.parseInt(jason
							.getString("success")) == 1) {
						person.save();

						// Toasts must be shown from the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CustomToast.showToast(WelcomeScreen.this,
										"Logged in as , " + person.personName,
										Color.GREEN);
							}
						});

						tag = true;
					} else {
						tag = false;

						// error_msg is copied only when the response flags error as 1.
						if (Integer.parseInt(jason.getString("error")) == 1) {
							error_msg = jason.getString("error_msg");
						}
					}
				}
			} catch (Exception e) {
				// Any network, parse or database failure lands here with tag still false, so
				// onPostExecute shows the exception message.
				Log.e("DO IN BACKGROUD Exception:", String.valueOf(e.getMessage()));
				error_msg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed before either outcome, so the dialog that cannot be cancelled does not
			// stay on screen.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (tag == false) {
				CustomToast.showToast(
						WelcomeScreen.this,
						"Error:"
								+ error_msg, Color.RED);

			} else {

				Intent main = new Intent(c,
						SlidingMenuFromClassActivity.class);

				main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(main);
				WelcomeScreen.this.finish();

			}

		}
	}
}
