/*
 * ActiveAndroid model for the local Contacts table, one row per emergency contact with its name,
 * phone, email, owning user id, server-assigned contact_Id and a timestamp string.
 */
package com.norratec.zeus.fromclass;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Contacts")
public class Contacts extends Model {

	@Column(name = "contactName")
	public String contactName;

	@Column(name = "contactPhone")
	public String contactPhone;

	@Column(name = "contactEmail")
	public String contactEmail;

	@Column(name = "personId")
	public String personId;

	/**
	 * Holds the server's ID for the contact, not the local row id that Model keeps.
	 */
	@Column(name = "contact_Id")
	public int contact_Id;
	
	@Column(name = "dateTime")
	public String dateTime;
	
	/**
	 * ActiveAndroid needs a no-argument constructor to build rows from query results.
	 */
	public Contacts() {
		super();
	}

	public Contacts(String contactName, String contactPhone,
			String contactEmail, String PersoonId, int contact_Id,String dateTime) {
		super();

		this.contactName = contactName;
		this.contactPhone = contactPhone;
		this.contactEmail = contactEmail;
		this.personId = PersoonId;
		this.contact_Id = contact_Id;
		this.dateTime = dateTime;
	}

}
