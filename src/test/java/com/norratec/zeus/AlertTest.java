/*
 * Robolectric tests of the main screen's alert: going online, syncing contacts with the server,
 * the countdown, the texts it sends, and the GPS tracker's rules for which fixes count. Sent texts
 * are read back from the shadow SMS manager, and the main looper's clock is advanced so that the
 * countdown runs out.
 */
package com.norratec.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.norratec.zeus.fromclass.Contacts;
import com.norratec.zeus.fromclass.GPSTracker;
import com.norratec.zeus.fromclass.Person;
import com.norratec.zeus.fromclass.UserFunctions;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class AlertTest extends PhoneTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a GPS fix at one fixed place with the given accuracy in metres and age in
	 * milliseconds; for example, an age of 16000 gives a fix stamped 16 seconds ago.
	 */
	private static Location fix(float accuracy, long age) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(45.5);
		location.setLongitude(-73.25);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis() - age);
		return location;
	}

	/** Presses the alert button, lets the countdown run out, and gives the last text sent. */
	private static ShadowSmsManager.TextMultipartParams alert(SlidingMenuFromClassActivity main) {
		click(main, R.id.btn_Alert);
		// Six seconds outlasts the countdown, which starts at 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Gives null when nothing was sent.
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	@Test
	public void mainScreenGoesOnlineWithNotificationGpsAndSyncedContacts() throws Exception {
		Person user = logIn("Max", "Ann");
		// A local contact with id 999, which the server does not know, so that the test can show
		// that syncing drops it.
		new Contacts("Stale", "555-0000", "stale@mail.example", user.personId, 999, "").save();
		int bob = new UserFunctions().addContact(new Contacts("Bob", "555-0102", "bob@mail.example", user.personId, 0, ""))
				.getJSONArray("AddContact").getJSONObject(0).getInt("ID");

		SlidingMenuFromClassActivity main = Robolectric.setupActivity(SlidingMenuFromClassActivity.class);
		assertEquals("Zeus is now Online", ((TextView) main.findViewById(R.id.timer)).getText().toString());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Touch If You Are In Trouble.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Location location = fix(10, 0);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
		// A simulated fix reaches the shared GPS tracker once the queued work has run.
		assertEquals(location.toString(), GPSTracker.GPS.getLocation().toString());

		List<Contacts> stored = new Select().from(Contacts.class).execute();
		// Two rows remain, Ann and Bob, so the stale row is gone.
		assertEquals(2, stored.size());
		assertEquals(2, main.lstcontacts.size());
		assertEquals("Bob", ((Contacts) new Select().from(Contacts.class).where("contact_Id = ?", bob).executeSingle()).contactName);
		assertEquals("Ann", stored.get(0).contactName);
		// The test expects Ann, who was added to the server before Bob, to hold the id just below
		// his.
		assertEquals(bob - 1, stored.get(0).contact_Id);
	}

	/** The phone's geocoder, which knows one address for every place. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {

		/**
		 * Replaces Geocoder.getFromLocation in this test. The alert joins the address's three
		 * lines with commas, as the expected text shows.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "1 Main St");
			address.setAddressLine(1, "Montreal");
			address.setAddressLine(2, "Canada");
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void alertCountsDownThenTextsEveryContactTheLocationAndAddress() throws Exception {
		logIn("Sos", "Ann", "Bob");
		ActivityController<SlidingMenuFromClassActivity> screen = Robolectric.buildActivity(SlidingMenuFromClassActivity.class).setup();
		SlidingMenuFromClassActivity main = screen.get();
		// Feeds a fresh 10-metre fix straight to the tracker rather than through the location
		// manager.
		GPSTracker.GPS.onLocationChanged(fix(10, 0));

		click(main, R.id.btn_Alert);
		assertEquals("Alerting in 5", main.text.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// Two texts were counted, one for each contact, and the last text's destination is
		// checked.
		assertEquals("555-013", sms.getDestinationAddress());
		assertEquals(2, main.getnumberofSentSMS);
		assertEquals("Hello,(Sos)is in trouble and needs your help at (location Lat:45.5\nLong:--73.25 1 Main St,Montreal,Canada)"
				+ "-From Zeus(www.alertapp.example)", String.join("", sms.getParts()));

		// Counting toasts before the broadcast shows that the sent report produces exactly one
		// Message Sent toast.
		int toasts = ShadowToast.shownToastCount();
		app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
		idle();
		assertEquals("Message Sent", toast());
		assertEquals(1, ShadowToast.shownToastCount() - toasts);
		// Destroying the screen must unregister its SMS_SENT receiver.
		screen.destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("SMS_SENT")));
	}

	/**
	 * A contact with an empty number makes sending fail, and the error appears as a toast instead
	 * of a sent text.
	 */
	@Test
	public void alertThatCannotBeSentShowsTheError() throws Exception {
		Person user = logIn("Lost");
		new UserFunctions().addContact(new Contacts("Mute", "", "mute@mail.example", user.personId, 0, ""));
		assertNull(alert(Robolectric.setupActivity(SlidingMenuFromClassActivity.class)));
		assertEquals("Error:Invalid destinationAddress", toast());
	}

	/**
	 * When the user's own message is set, the text starts with it instead of the default greeting.
	 * Before any fix, both coordinates print as null; once there is a fix whose place the geocoder
	 * cannot name, the place reads Unknown Location.
	 */
	@Test
	public void alertTextIsTheUsersOwnMessageWithNullOrUnknownPlaces() throws Exception {
		logIn("Own", "Ann");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefUserMsg", "Help me now").commit();
		SlidingMenuFromClassActivity main = Robolectric.setupActivity(SlidingMenuFromClassActivity.class);
		assertEquals("Help me now(Location Lat: \n null Long:- null )-From Zeus(www.alertapp.example)",
				String.join("", alert(main).getParts()));
		GPSTracker.GPS.onLocationChanged(fix(10, 0));
		assertEquals("Help me now(location Lat:45.5\nLong:--73.25 Unknown Location)-From Zeus(www.alertapp.example)",
				String.join("", alert(main).getParts()));
	}

	@Test
	public void secondPressCancelsTheCountdownAndNothingIsSent() throws Exception {
		logIn("Calm", "Ann");
		SlidingMenuFromClassActivity main = Robolectric.setupActivity(SlidingMenuFromClassActivity.class);
		click(main, R.id.btn_Alert);
		// The helper presses the button a second time, which cancels the countdown: no text goes
		// out and the status returns to online.
		assertNull(alert(main));
		assertEquals("Zeus is now Online", main.text.getText().toString());
	}

	@Test
	public void alertWithoutContactsOrGpsSendsNothing() throws Exception {
		logIn("Alone");
		SlidingMenuFromClassActivity main = Robolectric.setupActivity(SlidingMenuFromClassActivity.class);
		// With no contacts, nothing is sent and a toast says so.
		assertNull(alert(main));
		assertEquals("No Contact Found", toast());

		// With GPS turned off, pressing alert asks to open the location settings, and the positive
		// button starts that settings screen.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(main, R.id.btn_Alert);
		assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());
	}

	/**
	 * With prefFbStatus on, an alert starts the Facebook login activity to ask for permission.
	 */
	@Test
	public void alertWithFacebookStatusOnAsksForThePublishPermission() throws Exception {
		logIn("Fb", "Ann");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefFbStatus", true).commit();
		SlidingMenuFromClassActivity main = Robolectric.setupActivity(SlidingMenuFromClassActivity.class);
		alert(main);
		assertEquals(com.facebook.LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	/**
	 * A 31-metre fix is dropped and leaves no location. A 30-metre fix 16 seconds old is not
	 * called accurate, while a 5-metre fix 1 second old is.
	 */
	@Test
	public void gpsKeepsOnlyFixesWithin30MetresAndCallsThemAccurateFor15Seconds() {
		GPSTracker gps = new GPSTracker(app);
		gps.onLocationChanged(fix(31, 0));
		assertNull(gps.getLocation());
		assertFalse(gps.isLocationAccurate());
		gps.onLocationChanged(fix(30, 16000));
		assertFalse(gps.isLocationAccurate());
		gps.onLocationChanged(fix(5, 1000));
		assertTrue(gps.isLocationAccurate());
	}
}
