package com.norratec.zeus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.facebook.Session;
import com.norratec.zeus.fromclass.Contacts;
import com.norratec.zeus.fromclass.GPSTracker;
import com.norratec.zeus.fromclass.Person;
import com.norratec.zeus.fromclass.UserFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/**
 * The phone under Robolectric: the API replacement running on a free port of this machine (once
 * for the JVM) with the app pointed at it, the app's package signed as an installed app's is, and
 * the app's background tasks run as they are started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

	static int users;

	/**
	 * The phone's location service as a phone on SDK 35 gives it to an app that targets SDK 21:
	 * it takes and lets go a GpsStatus listener, where Robolectric's refuses it. Set in
	 * robolectric.properties.
	 */
	@Implements(LocationManager.class)
	public static class GpsStatusLocationManager extends ShadowLocationManager {

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	@Before
	public void startPhone() throws Exception {
		synchronized (PhoneTest.class) {
			if (System.getProperty("zeus.api.url") == null) {
				System.setProperty("zeus.api.url", "http://127.0.0.1:" + ApiServer.start(0) + "/api/api_index.php");
			}
		}
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("5a657573") };
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GPSTracker.GPS = null;
		Session.setActiveSession(null);
		// The phone's SMS service, a device that Robolectric does not give: a stand-in binder.
		Class<? extends IInterface> isms = Class.forName("com.android.internal.telephony.ISms").asSubclass(IInterface.class);
		ShadowServiceManager.addBinderService("isms", isms, (IInterface) Proxy.newProxyInstance(isms.getClassLoader(),
				new Class<?>[] { isms }, (proxy, method, args) -> method.getName().equals("getPreferredSmsSubscription") ? 1
						: method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType().isPrimitive() && method.getReturnType() != void.class
								? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null));
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	/** The app's process ends: Parse, which the next test's app initialises again, is let go. */
	@After
	public void stopPhone() throws Exception {
		Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
	}

	/** A new user, signed up on the server. */
	static Person signUp(String name) throws Exception {
		Person person = new Person(name, "secret1", "555-0100", name + (++users) + "@mail.example", "01:January:2026", "", "male");
		new UserFunctions().SigUpUser(person);
		person.personId = new UserFunctions().LoginUser(person.personEmail, "secret1").getJSONArray("login").getJSONObject(0).getString("ID");
		return person;
	}

	/** A new user, signed up and stored on the phone with the contacts named, as a log-in leaves it. */
	static Person logIn(String name, String... contacts) throws Exception {
		Person person = signUp(name);
		person.personPassword = Person.hashPassword(person.personPassword);
		person.save();
		for (String contact : contacts) {
			Contacts row = new Contacts(contact, "555-01" + contact.length(), contact + "@mail.example", person.personId, 0, "");
			row.contact_Id = new UserFunctions().addContact(row).getJSONArray("AddContact").getJSONObject(0).getInt("ID");
			row.save();
		}
		return person;
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the last toast, plain or CustomToast's. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		TextView custom = toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_toast_error);
		return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
