/*
 * Robolectric tests of the main screen's sliding menu, logout, the settings page and the handling
 * of an opened push notification. They look up views and preferences on the built screens and
 * check the intents that each button starts.
 */
package com.norratec.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.facebook.AccessToken;
import com.facebook.Session;
import com.norratec.zeus.fromclass.AddEmergencyContact;
import com.norratec.zeus.fromclass.Contacts;
import com.norratec.zeus.fromclass.Person;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends PhoneTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void slidingMenuShowsTheUserOnTheHomeIconAndOpensEachScreen() throws Exception {
		Person user = logIn("Mia");
		SlidingMenuFromClassActivity main = Robolectric.setupActivity(SlidingMenuFromClassActivity.class);
		// The menu header shows the logged-in person's name, email and number.
		assertEquals("Mia", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
		assertEquals(user.personEmail, ((TextView) main.findViewById(R.id.tv_useremail)).getText().toString());
		assertEquals("555-0100", ((TextView) main.findViewById(R.id.tv_usernumber)).getText().toString());
		// The menu frame's parent is the drawer layout that SlidingMenuBuilderBase wraps around
		// the content.
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.sliding_menu_frame).getParent();
		assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
		// Pressing the home icon toggles the drawer, and a second of looper time lets the slide
		// run.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll(); // the frame that a screen draws once the slide's time is up; Robolectric draws none
		assertTrue(drawer.isDrawerVisible(Gravity.LEFT));

		click(main, R.id.btn_addContact);
		assertEquals(AddEmergencyContact.class.getName(), nextActivity().getComponent().getClassName());
		click(main, R.id.editEmergancyContacts);
		assertEquals(EditContactsActivity.class.getName(), nextActivity().getComponent().getClassName());
		click(main, R.id.btn_about);
		// About opens a web page by its address.
		assertEquals("http://www.app.example/about", nextActivity().getDataString());
		click(main, R.id.btn_Setting);
		// Settings and change password start the same settings activity, told apart by the frag
		// extra: 0 for settings and 1 for change password.
		assertEquals(0, nextActivity().getIntExtra("frag", -1));
		click(main, R.id.btn_password);
		assertEquals(1, nextActivity().getIntExtra("frag", -1));
	}

	@Test
	public void logoutClosesFacebookForgetsTheUserAndRemovesTheNotification() throws Exception {
		logIn("Leo", "Ann");
		// An open Facebook session, so that the test can see logout close it.
		Session facebook = Session.openActiveSessionWithAccessToken(app,
				AccessToken.createFromExistingAccessToken("token", null, null, null, Arrays.asList("email")), null);
		SlidingMenuFromClassActivity main = Robolectric.setupActivity(SlidingMenuFromClassActivity.class);
		click(main, R.id.btn_logout);
		// Logout waits for the confirm dialog's positive button. Confirming clears the stored
		// person and contacts, removes every notification and closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(facebook.isClosed());
		assertNull(new Select().from(Person.class).executeSingle());
		assertNull(new Select().from(Contacts.class).executeSingle());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsKeepTheFacebookStatusOffByDefaultAndTheOwnMessage() {
		// Built without extras, the settings screen shows the preferences page in its frame
		// container.
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.frame_container);
		CheckBoxPreference facebook = (CheckBoxPreference) fragment.findPreference("prefFbStatus");
		// The Facebook status box starts unchecked.
		assertFalse(facebook.isChecked());
		// Changes made through the preference widgets land in the default shared preferences,
		// where the alert reads them.
		facebook.setChecked(true);
		((EditTextPreference) fragment.findPreference("prefUserMsg")).setText("Come quick");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(preferences.getBoolean("prefFbStatus", false));
		assertEquals("Come quick", preferences.getString("prefUserMsg", null));
	}

	@Test
	public void openedPushStartsTheMainScreenWithItsExtras() {
		// An opened Parse push broadcast sent to this package starts the main screen and passes
		// the push data along as an extra.
		app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
				.putExtra("com.parse.Data", "{\"alert\":\"Stay safe\"}"));
		idle();
		Intent main = nextActivity();
		assertEquals(SlidingMenuFromClassActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("{\"alert\":\"Stay safe\"}", main.getStringExtra("com.parse.Data"));
		// with no one signed in, the main screen hands on to the welcome screen
		Robolectric.buildActivity(SlidingMenuFromClassActivity.class, main).setup();
		// The intent from the push is reused as it is to build the main screen.
		assertEquals(WelcomeScreen.class.getName(), nextActivity().getComponent().getClassName());
	}
}
