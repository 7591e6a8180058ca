/*
 * Plain holder for a contact's name, phone, email, image, timestamp, user id and password that can
 * travel through a Parcel. All seven fields are written as one string array and read back by
 * position. writeToParcel and the Parcel constructor must therefore keep the same order and an
 * array length of seven.
 */
package com.norratec.zeus.fromclass;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactDetails implements Parcelable {

	private String Name, Phone, Email, Image,DateTime, UserId,Password;

	public String getContactName() {
		return this.Name;
	}

	public void setContactName(String contactName) {
		this.Name = contactName;
	}

	public String getContactPhone() {
		return this.Phone;
	}

	public void setContactPhone(String contactphone) {
		this.Phone = contactphone;
	}

	public String getContactEmail() {
		return this.Email;
	}

	public void setContactEmail(String email) {
		this.Email = email;
	}

	public String getContactImage() {
		return this.Image;
	}

	public void setContactImage(String image) {
		this.Image = image;
	}
	
	public String getDateTime() {
		return this.DateTime;
	}

	public void setDateTime(String dateTime) {
		this.DateTime = dateTime;
	}
	
	public String getUserId() {
		return this.UserId;
	}

	public void setUserId(String userid) {
		this.UserId = userid;
	}
	
	public String getContactPass() {
		return this.Password;
	}

	public void setContactPass(String pass) {
		this.Password = pass;
	}
	
	
	public ContactDetails() {

	}

	public ContactDetails(Parcel in) {
		// readStringArray fills this preallocated array and throws if its length differs from the
		// written one, so it must stay at seven.
		String[] data = new String[7];
		in.readStringArray(data);
		this.Name = data[0];
		this.Phone = data[1];
		this.Email = data[2];
		this.Image =  data[3];
		this.DateTime = data[4];
		this.UserId =  data[5];
		this.Password = data[6];

	}

	
	public ContactDetails(String _Name, String _Phone,
	 String _Email,String _Image,String _DateTime,String _UserId,String password) {
	
	this.Name = _Name;
	this.Phone = _Phone;
	this.Email = _Email;
	this.Image = _Image;
	this.DateTime = _DateTime;
	this.UserId = _UserId;
	this.Password = password;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order is Name, Phone, Email, Image, DateTime, UserId, Password, matching data[0]
		// through data[6] in the Parcel constructor.
		parcel.writeStringArray(new String[] { this.Name, this.Phone, this.Email,this.Image,this.DateTime,this.UserId,this.Password });

	}

	/**
	 * The platform uses this to rebuild instances from a Parcel; it is declared without a type
	 * argument but creates ContactDetails.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public ContactDetails createFromParcel(Parcel in) {
			return new ContactDetails(in);
		}

		@Override
		public ContactDetails[] newArray(int size) {
			return new ContactDetails[size];
		}
	};


}
