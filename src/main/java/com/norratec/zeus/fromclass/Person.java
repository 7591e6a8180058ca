/*
 * Stores one user as a row of the ActiveAndroid table Person, and hashes and checks its password.
 * hashPassword makes a random 16-byte salt and hands it to hash, which runs PBKDF2 and joins salt
 * and result in Base64 around a colon. checkPassword takes that salt back from the front of
 * personPassword, hashes the given password with it, and compares the two strings.
 */
package com.norratec.zeus.fromclass;

import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

@Table(name = "Person")
public class Person extends Model {

	@Column(name = "personId")
	public String personId;

	@Column(name = "personName")
	public String personName;

	@Column(name = "personPhone")
	public String personPhone;

	@Column(name = "personEmail")
	public String personEmail;

	@Column(name = "personPassword")
	public String personPassword;

	@Column(name = "dateTime")
	public String dateTime;

	@Column(name = "personGender")
	public String personGender;

	public Person() {
		// all models must have an empty constructor
	}

	/**
	 * personpass goes into personPassword exactly as given, so a caller wanting the stored form
	 * passes the result of hashPassword.
	 */
	public Person(String personName, String personpass, String personPhone,
			String personEmail, String dateTime,String personId,String gender) {
		super();
		this.personName = personName;
		this.personPassword = personpass;
		this.personPhone = personPhone;
		this.personId = personId;
		this.personEmail = personEmail;
		this.dateTime = dateTime;
		this.personGender = gender;
	}

	/**
	 * The password as personPassword keeps it: a random salt and the password's PBKDF2 hash, in
	 * Base64. No password stays empty.
	 */
	public static String hashPassword(String password) {
		if (password.isEmpty()) {
			return password;
		}
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return hash(password, salt);
	}

	/** Whether password is the one whose hash personPassword keeps. */
	public boolean checkPassword(String password) {
		// The salt is the text before the first colon; the same password with the same salt gives
		// the identical salt:hash string, so full-string equality means a match.
		return hash(password, Base64.decode(personPassword.split(":")[0], Base64.NO_WRAP)).equals(personPassword);
	}

	private static String hash(String password, byte[] salt) {
		try {
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 160)).getEncoded();
			// A 16-byte salt encodes to 24 Base64 characters and the 20-byte (160-bit) hash to 28,
			// so a stored value is 24 + 1 + 28 = 53 characters.
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Only a missing algorithm or a rejected key spec lands here; wrapping it as unchecked
			// spares callers a throws clause.
			throw new IllegalStateException(e);
		}
	}

}
