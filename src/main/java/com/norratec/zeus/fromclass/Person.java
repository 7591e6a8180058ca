package com.norratec.zeus.fromclass;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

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

}
