/*
 * Robolectric tests of signing up, logging in by email or Facebook, recovering a password and
 * changing it. They drive the screens through PhoneTest's helpers and check the results against
 * the server through UserFunctions and against the local ActiveAndroid tables. Each test checks a
 * screen's toast, the next activity it starts and whether it finishes, and several then ask the
 * server directly to confirm what it stored.
 */
package com.norratec.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.norratec.zeus.fromclass.Contacts;
import com.norratec.zeus.fromclass.Person;
import com.norratec.zeus.fromclass.UserFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends PhoneTest {

	@Test
	public void welcomeOffersRegisterLoginAndFacebook() {
		WelcomeScreen welcome = Robolectric.setupActivity(WelcomeScreen.class);
		assertEquals("Log in with Facebook", ((LoginButton) welcome.findViewById(R.id.btn_facebookLogin)).getText().toString());
		click(welcome, R.id.btn_ws_register);
		assertEquals(RegisterScreen.class.getName(), nextActivity().getComponent().getClassName());
		click(welcome, R.id.tv_ws_login);
		assertEquals(LoginScreen.class.getName(), nextActivity().getComponent().getClassName());
		// The welcome screen stays open while the register and login screens are opened over it.
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void welcomeGoesStraightToTheMainScreenWithAStoredPerson() throws Exception {
		// When a person is already stored, the welcome screen goes straight on and finishes
		// itself.
		logIn("Stored");
		WelcomeScreen welcome = Robolectric.setupActivity(WelcomeScreen.class);
		assertEquals(SlidingMenuFromClassActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	/**
	 * Fills every registration field, turns on the switch and presses sign up; the tests vary only
	 * the name and the email.
	 */
	private static RegisterScreen register(String name, String email) {
		RegisterScreen register = Robolectric.setupActivity(RegisterScreen.class);
		type(register, R.id.et_rs_name, name);
		type(register, R.id.et_rs_email, email);
		type(register, R.id.et_rs_number, "555-0101");
		type(register, R.id.et_rs_password, "pass99");
		((Switch) register.findViewById(R.id.switch1)).setChecked(true);
		click(register, R.id.btn_rs_signup);
		return register;
	}

	@Test
	public void registerSignsUpAndOpensTheLoginScreen() throws Exception {
		RegisterScreen register = register("Reg", "reg@mail.example");
		assertEquals("Succesfully Signed Up", toast());
		assertEquals(LoginScreen.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());
		// Logs in on the server directly to confirm that the account exists and that the checked
		// switch was stored as male.
		assertEquals("male", new UserFunctions().LoginUser("reg@mail.example", "pass99").getJSONArray("login").getJSONObject(0).getString("Gender"));

		// A second sign-up with the same email is refused by the server.
		register("Again", "reg@mail.example");
		assertEquals("Error:User already existed", toast());
	}

	@Test
	public void registerWithAnEmptyFieldSendsNothing() throws Exception {
		// The empty name is caught before any request is made, so the server knows no such email
		// and answers success 0.
		register("", "empty@mail.example");
		assertEquals("Please fill into all fields.", toast());
		assertEquals("0", new UserFunctions().LoginUser("empty@mail.example", "pass99").getString("success"));
	}

	private static LoginScreen logInAs(String email, String password) {
		LoginScreen login = Robolectric.setupActivity(LoginScreen.class);
		type(login, R.id.et_login_username, email);
		type(login, R.id.et_login_password, password);
		click(login, R.id.btn_loginbutton);
		return login;
	}

	@Test
	public void loginStoresThePersonAndContactsAndOpensTheMainScreen() throws Exception {
		Person user = logIn("Lou", "Ann", "Bob");
		// Clearing the local tables makes the login screen fetch the person and the contacts back
		// from the server.
		new Delete().from(Person.class).execute();
		new Delete().from(Contacts.class).execute();

		assertTrue(logInAs(user.personEmail, "secret1").isFinishing());
		assertEquals(SlidingMenuFromClassActivity.class.getName(), nextActivity().getComponent().getClassName());
		Person stored = new Select().from(Person.class).executeSingle();
		assertEquals(user.personId, stored.personId);
		assertEquals("Lou", stored.personName);
		// The stored password differs from the typed text but still passes checkPassword.
		assertNotEquals("secret1", stored.personPassword);
		assertTrue(stored.checkPassword("secret1"));
		// Both contacts given to logIn come back under the person's id.
		assertEquals(2, new Select().from(Contacts.class).where("personId = ?", user.personId).execute().size());
	}

	@Test
	public void loginWithAWrongPasswordShowsTheErrorAndBlanksTheSecurePreferences() throws Exception {
		Person user = signUp("Wrong");
		assertFalse(logInAs(user.personEmail, "nope").isFinishing());
		assertEquals("Error:Incorrect email or password!", toast());
		// After a failed login, the ZEUS preferences file is expected to hold exactly three
		// entries.
		assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("ZEUS", 0).getAll().size());
		// No person is stored after the failed login.
		assertNull(new Select().from(Person.class).executeSingle());

		// An empty password is caught on the device and shows the fill-in message.
		logInAs(user.personEmail, "");
		assertEquals("Please fill into all fields.", toast());
	}

	@Test
	public void forgotPasswordAsksTheServerAndCloses() throws Exception {
		Person user = signUp("Forgetful");
		ForgotActivity forgot = Robolectric.setupActivity(ForgotActivity.class);
		click(forgot, R.id.btn_forgot_recover);
		// With the email field empty, pressing the button shows no toast at all.
		assertNull(toast());
		type(forgot, R.id.et_forgot_email, "nobody@mail.example");
		click(forgot, R.id.btn_forgot_recover);
		assertEquals("Error:Email not registered", toast());
		// An unknown email keeps the screen open so that the address can be corrected.
		assertFalse(forgot.isFinishing());
		type(forgot, R.id.et_forgot_email, user.personEmail);
		click(forgot, R.id.btn_forgot_recover);
		assertEquals("Recovry Email sent to your email account Please check.", toast());
		assertTrue(forgot.isFinishing());
	}

	/**
	 * Builds a Facebook user with the given id and name, passes it to the login button's callback
	 * as a finished Facebook login would, and then lets the queued work run.
	 */
	private static WelcomeScreen facebookUser(String id, String name) {
		GraphUser user = GraphObject.Factory.create(GraphUser.class);
		user.setId(id);
		user.setName(name);
		user.setProperty("gender", "female");
		user.setProperty("email", id + "@facebook.example");
		WelcomeScreen welcome = Robolectric.setupActivity(WelcomeScreen.class);
		((LoginButton) welcome.findViewById(R.id.btn_facebookLogin)).getUserInfoChangedCallback().onUserInfoFetched(user);
		idle();
		return welcome;
	}

	@Test
	public void facebookLoginSignsUpANewUserAndStoresAKnownOneWithContacts() throws Exception {
		// The first login with this id signs the user up on the server, which CheckId then
		// confirms.
		assertTrue(facebookUser("10001", "Fay").isFinishing());
		assertEquals(SlidingMenuFromClassActivity.class.getName(), nextActivity().getComponent().getClassName());
		Person stored = new Select().from(Person.class).executeSingle();
		assertEquals("Fay", stored.personName);
		assertEquals("10001", stored.personId);
		assertEquals("Fay", new UserFunctions().CheckId("10001").getJSONArray("CheckId").getJSONObject(0).getString("FullName"));

		// Adding a contact on the server and deleting the local person makes the second login take
		// the known-user path, which also brings the contact down.
		new UserFunctions().addContact(new Contacts("Kim", "555-0199", "kim@mail.example", "10001", 0, ""));
		stored.delete();
		assertTrue(facebookUser("10001", "Fay").isFinishing());
		assertEquals("10001", ((Person) new Select().from(Person.class).executeSingle()).personId);
		assertEquals("Kim", ((Contacts) new Select().from(Contacts.class).executeSingle()).contactName);
	}

	private static void changePassword(String old, String fresh) {
		// The extra frag=1 opens the settings screen on its change-password page.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("frag", 1)).setup().get();
		type(settings, R.id.et_old_password, old);
		type(settings, R.id.et_new_password, fresh);
		click(settings, R.id.btn_reset_password);
	}

	@Test
	public void changePasswordUpdatesTheServerAndTheStoredPerson() throws Exception {
		Person user = logIn("Pat");
		// secret1 is expected to be the password that logIn gives every test user.
		changePassword("secret1", "fresh22");
		assertEquals("Password Updated", toast());
		assertTrue(((Person) new Select().from(Person.class).executeSingle()).checkPassword("fresh22"));
		assertEquals("1", new UserFunctions().LoginUser(user.personEmail, "fresh22").getString("success"));
	}

	@Test
	public void changePasswordNeedsTheOldPasswordAndFiveCharacters() throws Exception {
		logIn("Pam");
		changePassword("guess", "fresh22");
		assertEquals("Incorrect Password.", toast());
		// A four-character new password is refused even with the right old password, and neither
		// refusal changes the stored password.
		changePassword("secret1", "abcd");
		assertEquals("Password Should Be Atleast 5 characts Long.", toast());
		assertTrue(((Person) new Select().from(Person.class).executeSingle()).checkPassword("secret1"));
	}
}
