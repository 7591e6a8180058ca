/*
 * Fills the sliding menu with the stored user's name, email and phone, and wires its buttons. The
 * layout is inflated in onCreateView, but every view is found through the host activity in
 * onActivityCreated, so by then it must be in the activity's view tree. The buttons open the
 * contact screens, the settings screen on one of two pages, an about page in a browser, or a
 * logout dialog. Confirming logout closes the Facebook session, empties the local Contacts and
 * Person tables, cancels notifications and finishes the activity.
 */
package com.norratec.zeus.fromclass;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.Session;
import com.norratec.zeus.EditContactsActivity;
import com.norratec.zeus.R;
import com.norratec.zeus.SettingActivity;

public class SlidingMenuListFragment extends ListFragment {

	Button btn_aboutUs = null;
	Button btn_setting = null;
	Button btn_logout = null;
	Button btn_password = null;
	TextView tv_username = null;
	TextView tv_email = null;
	TextView tv_number = null;

	int counter=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root no parent layout params are applied here; the framework attaches the
		// returned view itself.
		View view = inflater.inflate(R.layout.sliding_menu_holo_light_list,
				null);
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
		// Lookups go through the activity rather than this fragment's view, so the first view with
		// a matching id anywhere in the activity is used.
		tv_username = (TextView) getActivity().findViewById(R.id.tv_username);
		tv_email = (TextView) getActivity().findViewById(R.id.tv_useremail);
		tv_number = (TextView) getActivity().findViewById(R.id.tv_usernumber);
		btn_aboutUs = (Button) getActivity().findViewById(R.id.btn_about);
		btn_setting = (Button) getActivity().findViewById(R.id.btn_Setting);
		btn_logout = (Button) getActivity().findViewById(R.id.btn_logout);
		btn_password = (Button) getActivity().findViewById(R.id.btn_password);
		Button btn_addContact=(Button)getActivity().findViewById( R.id.btn_addContact);
		
		
		Person p=new Person();
		// The new Person above is replaced at once by the first row of the table; if this yields
		// null, the setText calls throw and the catch shows a red toast instead.
		p = new Select().all().from(Person.class).executeSingle();
		
		try{
		tv_username.setText(p.personName);
		tv_email.setText(p.personEmail);
		tv_number.setText(p.personPhone);
		} catch(Exception e){
			CustomToast.showToast(getActivity(), "Something went wrong", Color.RED);
		}
		
		
		btn_addContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(getActivity(), AddEmergencyContact.class);
				startActivity(in);
			}
		});
		
		
		final Button btneditcontacts=(Button)getActivity().findViewById(R.id.editEmergancyContacts );
		
		btneditcontacts.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent in = new Intent(getActivity(), EditContactsActivity.class);
				startActivity(in);
				
			}
		});
		
		
		
		btn_logout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("Logout");
				builder.setMessage("Do you want to logout?");
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialogInterface,
									int i) {

								// clear the stored contacts and person data
								callFacebookLogout();
								// Contacts are deleted before Person, and both after the Facebook
								// session is closed; with Person empty, the query in
								// onActivityCreated finds no row.
								new Delete().from(Contacts.class).execute();
								new Delete().from(Person.class).execute();
								NotificationManager notifManager= (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
								notifManager.cancelAll();
								
								// Finishing the host activity ends the screen only after local
								// data and notifications are cleared.
								getActivity().finish();
							}

						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialogInterface,
									int i) {
								// closing dialog
								dialogInterface.dismiss();

							}

						});
				final AlertDialog alert = builder.create();
				// Touching outside the dialog cancels it, with the same effect as choosing No.
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}

		});

		btn_aboutUs.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String url = "http://www.app.example/about";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}

		});
		
		btn_setting.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(getActivity(),	SettingActivity.class);
				// The frag extra is 0 here and 1 for the password button; that value is the only
				// difference between the two intents.
				i.putExtra("frag", 0);
				startActivity(i);
			}

		});
		
		btn_password.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), SettingActivity.class);
				i.putExtra("frag", 1);
				startActivity(i);
			}
		});
	}

	/**
	 * Takes a builder but stores nothing, so calling it has no effect.
	 */
	public void setMenuBuilder(SlidingMenuBuilderBase mSlidingMenuBuilderBase) {
	}
	
	
	/**
	 * Static so the logout dialog can call it directly; it does nothing when there is no active
	 * session or that session is already closed.
	 */
	public static void callFacebookLogout() {
	    Session session = Session.getActiveSession();
	    if (session != null && !session.isClosed()) {
	        session.closeAndClearTokenInformation();
	    }
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

}
