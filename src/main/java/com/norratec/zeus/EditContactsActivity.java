/*
 * Shows the contacts stored locally for the Person row in a list. A long press opens
 * EditSingleContact for one contact, and a close icon deletes a contact on the server and then in
 * the local database. onCreate reads the Person row and its Contacts through ActiveAndroid queries
 * and builds the adapter. onResume and a successful delete re-query and swap the fresh list into
 * the adapter. The adapter sits in a static field that the long-press listener, onActivityResult,
 * onResume and the delete task all read. Deletion runs in DeteleContactAsync, which shows a
 * blocking progress dialog, calls UserFunctions on a background thread and reports the outcome in
 * a toast.
 */
package com.norratec.zeus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norratec.zeus.fromclass.Contacts;
import com.norratec.zeus.fromclass.CustomToast;
import com.norratec.zeus.fromclass.Person;
import com.norratec.zeus.fromclass.UserFunctions;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditContactsActivity extends Activity {
	
	
	JSONObject jason;
	ListView listview;
	static ContactsListAdapter adapter;
	ArrayList<Contacts> contacts;
	Person p;
	
	@Override
    	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.editcontacts_layout);
		
		listview = (ListView)findViewById(R.id.lsteditcontacts);
	
		p = new Person();
		
		// Only the personId column is selected; p.personId is the filter for every contacts query
		// in this activity, including the re-queries in onResume and after a delete.
		p = new Select("personId").from(Person.class).executeSingle();
		
		 contacts= new ArrayList<Contacts>();
		
		 // The query result replaces the empty list created just above, and it is this list that
		 // the adapter shows.
		 contacts = new Select().all().from(Contacts.class) .where("personId = ?", p.personId).execute(); 

		 
		 // The row is read through the static adapter, so it comes from whichever list was last
		 // swapped in. The contact id goes to EditSingleContact under the key contactId with
		 // request code 1, which onActivityResult checks.
		 listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				
				// position is the tapped row in the adapter's current list.
				int contactid = ((Contacts) adapter.getItem(position)).contact_Id;
				Intent i = new Intent(EditContactsActivity.this, EditSingleContact.class);
				i.putExtra("contactId", contactid);
				startActivityForResult(i, 1);
				
				
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
		
			// With no list loaded, no adapter is attached and a red toast reports it.
			if(contacts !=null)
			     {
			      adapter = new ContactsListAdapter(this, contacts);
			      listview.setAdapter(adapter);           
			     }
			else {
				  
				CustomToast.showToast(this,"Contacts are not loaded",Color.RED);
			      }
	
		}
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			super.onActivityResult(requestCode, resultCode, data);
			// Request code 1 is the edit started by a long press. Only a redraw happens here,
			// because onResume, which runs after this, re-reads the list from the database.
			if(requestCode == 1)
			{
				adapter.notifyDataSetChanged();
			}
			
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			
			// Re-reads the contacts each time the screen returns, so changes saved by
			// EditSingleContact appear. The refresh is skipped while no adapter exists.
			if(adapter!=null)
			{
				 contacts = new Select().all().from(Contacts.class) .where("personId = ?", p.personId).execute(); 
				adapter.swapItems(contacts);
				adapter.notifyDataSetChanged();
			}
		}
		
		
		/**
		 * Adapter over a replaceable list of Contacts. Each row shows the contact name and a close
		 * icon that starts a delete.
		 */
		class ContactsListAdapter extends BaseAdapter{

		   int viewWidth,viewHeight;
		   Activity activity;
		   ArrayList<Contacts> contacts;


		   public ContactsListAdapter(Activity c, ArrayList<Contacts> contacts) {

		    activity= c;
		    this.contacts = contacts;

		   }

			@Override
			public int getCount() {
				return contacts.size();
			}

			@Override
			public Object getItem(int position) {
				return contacts.get(position);
			}
			
			/**
			 * Keeps the given list itself rather than a copy and redraws at once.
			 */
			public void swapItems(ArrayList<Contacts> items)
			 {
			this.contacts = items;
			notifyDataSetChanged();
			 }

			@Override
			public long getItemId(int position) {
				// Every row reports id 0, so callers look up contacts through getItem and a
				// position.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder vh=null;
				// Child views are inflated and cached in a ViewHolder only for a new row. Recycled
				// rows get their holder back from the view's tag.
				if(convertView==null){

				LayoutInflater inflater=
				( LayoutInflater )activity.getSystemService(LAYOUT_INFLATER_SERVICE);

				convertView=inflater.inflate(R.layout.editcontact_item_layout,parent, false);

				vh=new ViewHolder();
				vh.tvname=(TextView)convertView.findViewById(R.id.tv_editcontact_name);
				vh.closeview = (ImageView)convertView.findViewById(R.id.iv_contactclose);
				convertView.setTag(vh);
				}
				else {
				vh=(ViewHolder)convertView.getTag();
				}
				
				// The listener is set again on every bind and does not capture position. It looks
				// up the row when clicked, so a recycled row deletes the contact it currently
				// shows.
				vh.closeview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						int viewposition = listview.getPositionForView(view);
						
						DeteleContactAsync del = new DeteleContactAsync(activity);
						// Passes the contact id and the row position as strings; doInBackground
						// parses the id back to an int.
						del.execute(String.valueOf(ContactsListAdapter.this.contacts.get(viewposition).contact_Id), String.valueOf(viewposition));
					}
				});
					
				vh.tvname.setText(contacts.get(position).contactName);
				return convertView;
			}

			 /**
			  * getView fills only tvname and closeview.
			  */
			 class ViewHolder{
			            TextView tvlisttime;
			            TextView tvname;
			            TextView tvphone;
			            ImageView closeview;
			        }

			
		}
		/**
		 * Deletes one contact: params[0] is the contact id and params[1] is the row position,
		 * which doInBackground returns. The fields tag and error_msg carry the outcome from the
		 * background thread to onPostExecute.
		 */
		public class DeteleContactAsync extends AsyncTask<String, Void, Integer> {

			Boolean tag=false;
			String error_msg="";

			Context c;
			ProgressDialogPopup dialog;

			public DeteleContactAsync(Context con) {
				c=con;
				// The dialog can't be dismissed by back or by an outside touch, so the screen
				// stays blocked until onPostExecute dismisses it.
				dialog = new ProgressDialogPopup(c);

				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog.show();

			}

			@Override
			protected Integer doInBackground(String... params) {

				UserFunctions functions = new UserFunctions();

				try {

					jason = functions.DeleteContact(params[0]);

					String res = jason.getString("success");

					if (Integer.parseInt(res) == 1) {
						
						int contactid = Integer.valueOf(params[0]);
						// The local row is removed only after the server reports success 1, so the
						// re-query in onPostExecute no longer includes it.
						Contacts con = new Select().all().from(Contacts.class).where("contact_Id = ?", contactid).executeSingle();
						con.delete();

						tag = true;
					}

					else {
						tag = false;
						// error_msg is set only when the server sends error 1. Any other failure
						// shows just "Error:".
						if (Integer.parseInt(jason.getString("error")) == 1) {
							error_msg = jason.getString("error_msg");
						}

					}
				} catch (Exception e) {
					// A network failure, a missing key or a non-numeric value ends up here with
					// tag still false, so onPostExecute shows the error.
					Log.e("DO IN BACKGROUD Exception:", String.valueOf(e.getMessage()));
					error_msg= e.getMessage();

					if(dialog.isShowing())
						dialog.dismiss();
				}

				return Integer.parseInt(params[1]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);

				if(dialog.isShowing())
					dialog.dismiss();

				// On success the whole list is re-queried for the same person rather than a row
				// being removed by position. This keeps the adapter in step with the database.
				if(!tag){
					CustomToast.showToast(EditContactsActivity.this,"Error:"+error_msg,Color.RED);
				}
				else
				{
					  ArrayList<Contacts> Contactz = new Select().all().from(Contacts.class).where("personId = ?", p.personId).execute();
					  adapter.swapItems(Contactz);
					  adapter.notifyDataSetChanged();
					  CustomToast.showToast(EditContactsActivity.this,"Contact Deleted.",Color.GREEN);

						// Get tracker.
						Tracker t = ((ZeusApplication) getApplication()).getTracker(
						    ZeusApplication.TrackerName.APP_TRACKER);

						// Set screen name.
						t.setScreenName("Contact Deleted.");

						// Send a screen view.
						t.send(new HitBuilders.AppViewBuilder().build());

					}

				}

			
		}

}
