/*
 * Runs the main alert screen. A first button press starts a five-second countdown that a second
 * press cancels; when the countdown ends, each stored contact gets a text message built from
 * preferences, the GPS fix and a geocoded address, and a Facebook feed post may also be made. The
 * person and contact rows come from ActiveAndroid queries in onCreate and again on every onResume.
 * The button handler and the timer share the timerHasStarted flag. The send routine and the
 * sent-result receiver share the two counters, and all location reads go through the static
 * GPSTracker.GPS instance.
 */
package com.norratec.zeus;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norratec.zeus.fromclass.ActivityBase;
import com.norratec.zeus.fromclass.Contacts;
import com.norratec.zeus.fromclass.CustomToast;
import com.norratec.zeus.fromclass.GPSTracker;
import com.norratec.zeus.fromclass.Person;
import com.norratec.zeus.fromclass.SlidingMenuBuilderConcrete;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidingMenuFromClassActivity extends ActivityBase
{
	 /**
	  * Analytics tracker fetched once in onCreate. The sent-error and Facebook callbacks use this
	  * field, while the alert button and the success path fetch their own local tracker.
	  */
	 Tracker t;
	
	public TextView text;
	/**
	 * Receives every lifecycle call (create, resume, pause, destroy, activity result, saved state)
	 * so the Facebook session tracks this screen; statusCallback is attached to it.
	 */
	private UiLifecycleHelper uiHelper;
	
	Button btn_Alert=null;
	
	/**
	 * The number of contacts to alert.
	 */
	int getnumberofContacts=0;
	
	/**
	 * The number of SMS sent so far.
	 */
	int getnumberofSentSMS=0;
	
	/**
	 * Contacts belonging to the stored person; it stays empty when no Person row exists, which
	 * blocks the alert button with a "No Contact Found" toast.
	 */
	ArrayList<Contacts> lstcontacts;//Getting  contacts
	
	JSONObject jason;
	   
	Person p;
	
	/**
	 * The Name.
	 */
	String name=null;
	String address=null;
	
	String city=null;
	String country=null;
    
    /**
     * Publish permission needed for the feed post; the second list is requested only when no
     * session is open yet.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    private static final List<String> LOGIN_PERMISSIONS = Arrays.asList("user_friends","email","user_photos");
		
	 /**
	  * Sends the texts off the UI thread. Any exception is caught and turned into a false result
	  * plus its message, which onPostExecute then shows as a red toast on the UI thread.
	  */
	 class SendMessageAsync extends AsyncTask<Void, Void, Boolean>
	 {
		/**
		 * Result flag and error text, written in doInBackground and read after it returns.
		 */
		Boolean tag = false;
		String error_msg="";
		 
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			
			// Success shows nothing here; the "Message Sent" toast comes later from sentReceiver
			// once the system reports the text as sent.
			if(result==true)
			{
			
			}
			else
			{	
				CustomToast.showToast(SlidingMenuFromClassActivity.this, "Error:"+error_msg, Color.RED);
			}
		}


		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try
			{
				sendMessagetoaddedContacts();
				tag=true;
			 }
			 catch (Exception ex) 
			 {
				 tag=false;
				 error_msg=ex.getMessage();			
			 }
			return tag;
		}
	}
	  	
	 /**
	  * The receivers of the texts' sent and delivered results: registered with the first text,
	  * unregistered when this screen is destroyed.
	  */
	 BroadcastReceiver sentReceiver, deliveredReceiver;
	 
	 /**
	  * Created once in onCreate and reused: start() on the first press, cancel() on the second.
	  */
	 private CountDownTimer countDownTimer;
	 
	 /**
	  * True from the moment the countdown starts until it is cancelled or finishes; it decides
	  * whether a button press starts or cancels the alert.
	  */
	 private boolean timerHasStarted = false;
	 /**
	  * Countdown length of 5000 ms, ticking every 1000 ms, so the label counts down in whole
	  * seconds.
	  */
	 private final long startTime =  5 * 1000;
	 private final long interval = 1 * 1000;
	 
	 @SuppressLint("NewApi")
	@Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 
		 ZeusApplication application = (ZeusApplication) getApplication();
		    t = application.getTracker(ZeusApplication.TrackerName.APP_TRACKER);
		 // The helper must exist before onCreate is forwarded to it, and both must come before any
		 // Facebook session call made later.
		 uiHelper = new UiLifecycleHelper(this, statusCallback);
		uiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_menu_from_class_activity);
		ActionBar actionBar = getActionBar();
		 
		
	    
	  if(actionBar!=null)
	  {
	    actionBar.setDisplayHomeAsUpEnabled(false);
	  }
	   
	    p=new Person();
	    // Only personId is read from this row. The user's name comes from a separate query further
	    // down. With no Person row stored it is null: the list stays empty and onResume opens the
	    // welcome screen.
	    p=new Select("personId").from(Person.class).executeSingle();
	    
	    // Start from an empty list so lstcontacts is never null, even when the Person lookup
	    // returns no row.
	    lstcontacts=new ArrayList<Contacts>();
	    //get contact details
	    if(p!=null)
	    lstcontacts=new Select().all().from(Contacts.class).where("personId = ?",p.personId).execute();
	    // bring the stored contacts up to date with the server's
	    new GetContactsSsync(this).execute();
	   
	    //create instance for GPS
		if(GPSTracker.GPS==null)
		{
			GPSTracker.GPS=new GPSTracker(SlidingMenuFromClassActivity.this);
			GPSTracker.GPS.startUsingGPS();
		}
		
		// Posts the ongoing notification on every creation; the fixed notification id means it
		// replaces the earlier one rather than adding another.
		notificationBar(SlidingMenuFromClassActivity.this,"Zeus",R.drawable.ic_stat_zeus_z);
		
		// A second, local Person that shadows the field and is read only for the name placed in
		// the default message text.
		Person p=new Select("personName").from(Person.class).executeSingle();
		if(p!=null)
		name=p.personName;
		
	    getActionBar().setIcon(R.drawable.ic_drawer);
		//text
		text=(TextView)findViewById(R.id.timer);
		text.setText("Zeus is now Online");
		// The timer is built once here with the 5 s length and 1 s step; both presses reuse this
		// same object.
		countDownTimer = new MyCountDownTimer(startTime, interval);
		
		//Button SOS Alert
		btn_Alert=(Button)findViewById(R.id.btn_Alert);
		// The first press runs three checks in order: location available, at least one contact,
		// then start the countdown. A press while the countdown runs cancels it and restores the
		// idle label and button.
		btn_Alert.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				     if(!SlidingMenuFromClassActivity.this.timerHasStarted)
				     {
				    	
				    	
				    	// check whether the location can be obtained
			    	    if(GPSTracker.canGetLocation(SlidingMenuFromClassActivity.this))
			    	    {
			    	    	
			    	    // check if there is added Contack
			    	     if(lstcontacts.size()>0)
							{
			    	    	
			    	    	 //Send Analytics 
			    	    	 ZeusApplication application = (ZeusApplication) getApplication();
			    	    	    Tracker t = application.getTracker(ZeusApplication.TrackerName.APP_TRACKER);
			    	    	    t.setScreenName("Alert Pressed");
			    	    	    t.send(new HitBuilders.AppViewBuilder().build());
			    	    	    
			    	    	    // Fixed at press time; the sent receiver compares this count with
			    	    	    // the number of texts sent.
			    	    	    getnumberofContacts=lstcontacts.size();
			    	    	  
			    	    	    // The tracker may have been cleared since onCreate, so it is
			    	    	    // recreated before the countdown ends and the message reads the
			    	    	    // location.
			    	    	    if(GPSTracker.GPS==null)
			    	    		{
			    	    			GPSTracker.GPS=new GPSTracker(SlidingMenuFromClassActivity.this);
			    	    			GPSTracker.GPS.startUsingGPS();
			    	    		}
			    	    	
			    	    	  
			    	    	  // The button is switched to its cancel image, so the next press
			    	    	  // takes the cancel branch below.
			    	    	  btn_Alert.setBackgroundResource(R.drawable.cancelbuttonformsg);
			    	    	  
			    	    	  countDownTimer.start();
							    
							  text.setText("Alerting in "+String.valueOf(startTime / 1000L));
							    
							  timerHasStarted = true;
							  
							  // A fix is shown only when the tracker reports it as accurate; the
							  // alert goes ahead either way.
							  if(GPSTracker.GPS.isLocationAccurate())
							    {
								  //show gps value in toast
								  CustomToast.showToast(SlidingMenuFromClassActivity.this,"Lattitude is :"+GPSTracker.GPS.getLocation().getLatitude()+" Longitude is :"+ GPSTracker.GPS.getLocation().getLongitude()+"Accuracy is :"+GPSTracker.GPS.getLocation().getAccuracy(),Color.GREEN);
							    }
							    
							 }
			    	     else
			    	     {
			    	    	 CustomToast.showToast(SlidingMenuFromClassActivity.this,"No Contact Found",Color.RED);
			    	     }
			    	    }
					    else
					    {
					    	// can't get location
					    	// GPS or Network is not enabled
					    	// Ask user to enable GPS/network in settings	
					    	
					    	showSettingsAlert("GPS settings","GPS is not enabled. Do you want to go to settings menu?",true,SlidingMenuFromClassActivity.this);
					   }
				    }
				    
				    else if(timerHasStarted)
				    {
				     // Cancelling before the five seconds are up means no message is sent and
				     // nothing is posted.
				     btn_Alert.setBackgroundResource(R.drawable.alertbutton);
				    	
					 countDownTimer.cancel();
					
					 timerHasStarted = false;
					 
					 text.setText("Zeus is now Online");
				    }
			    
			}
		});
	 }
	 
	 /**
	  * Countdown for the alert; it reaches into the outer activity's label, button and flag.
	  */
	 public class MyCountDownTimer extends CountDownTimer
	 {
	     public MyCountDownTimer(long startTime, long interval)
	     {
	         super(startTime, interval);
	     }

	     /**
	      * Clears the flag first so a press during sending starts a fresh alert instead of
	      * cancelling. It then starts the background send and, when the prefFbStatus preference is
	      * true, also posts to Facebook.
	      */
	     @Override
	     public void onFinish() 
	     {
	     		
		    	timerHasStarted = false;
	  			
	  			text.setText("");
	  			
	  			// A new task is needed on each alert because an AsyncTask instance can be executed
	  			// only once.
	  			new SendMessageAsync().execute();
				
	  			//Posting status on facebook
	  			// check for the pref FbStatus in setting
	  			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SlidingMenuFromClassActivity.this);
	  			// The default of false means no post is made until the preference has been
	  			// switched on.
	  			boolean attachImageToMsg = settings.getBoolean("prefFbStatus", false); 
	  		    if(attachImageToMsg==true)
	  		    {
	  		    	postStatusMessage();
	  		    }
				
				btn_Alert.setBackgroundResource(R.drawable.alertbutton);
			
		 }

	     @Override
	     public void onTick(long millisUntilFinished) 
	     {
	        
	    	 // Integer division drops the remainder, so 3400 ms left shows "Alerting in 3".
	    	 text.setText("Alerting in "+String.valueOf(millisUntilFinished / 1000L));
		 }
	}		
	 
	@Override
	public Class<?> setSlidingMenu()
	{
		
		return SlidingMenuBuilderConcrete.class;
	}
	
	@Override
	public boolean enableHomeIconActionSlidingMenu()
	{
		 
		return true;
	}
	
	/**
	 * Sends one text to one number. It splits the text into parts and passes a single sent intent
	 * and a single delivered intent, both built from fixed action names with request code 0.
	 */
	private void sendSMS(String phoneNumber, String message)
	{        
		String SENT = "SMS_SENT";
	     String DELIVERED = "SMS_DELIVERED";

	     ArrayList<PendingIntent> sentPI = new ArrayList<PendingIntent>();
	    // The same action and request code yield matching PendingIntents on every call, so every
	    // text reports through the one pair of actions.
	    sentPI.add(PendingIntent.getBroadcast(this, 0, new Intent(
	             SENT), 0));
	     ArrayList<PendingIntent> deliveredPI = new ArrayList<PendingIntent>();
	    deliveredPI.add(PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0));

	    //---when the SMS has been sent---
	    if(sentReceiver==null)
	    registerReceiver(sentReceiver=new BroadcastReceiver(){
	         // Runs for each sent-result broadcast. An OK result either schedules another round or
	         // confirms success; each error code shows its own red toast and sends an analytics
	         // screen of the same text.
	         @Override
	         public void onReceive(Context context, Intent intent) {
	            switch (getResultCode())
	            {
	                case Activity.RESULT_OK:
	                	 
	                	 // sendMessagetoaddedContacts raises the sent count by one per contact
	                	 // before sending. With 3 contacts, one round brings it to 3, so 3 < 3 is
	                	 // false and the success toast is shown.
	                	 if(getnumberofSentSMS<getnumberofContacts)
	                	 {
	                		// wait before sending to the contacts again
	                		  Handler handler = new Handler(); 
	                		     handler.postDelayed(new Runnable()
	                		     { public void run()
	                		          { 
	                		    	  sendMessagetoaddedContacts(); 
	                		         }
	                		      }, 5000);   
	                	 }
	                	 else
	                	 {
	                		 CustomToast.showToast(SlidingMenuFromClassActivity.this, "Message Sent", Color.GREEN);
	                		 
	                		 
	                		 //Send Analytics 
	                		 ZeusApplication application = (ZeusApplication) getApplication();
	                	    	Tracker t = application.getTracker(ZeusApplication.TrackerName.APP_TRACKER);
	                	    	t.setScreenName("Message Sent Notification");
	                	    	t.send(new HitBuilders.AppViewBuilder().build());
	                	 }
	                	 
	                    break;
	                // Each failure case ends the flow for that result; no retry is scheduled on
	                // error.
	                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	                	CustomToast.showToast(SlidingMenuFromClassActivity.this, "Generic failure Can't send message.", Color.RED);
	                    
	                	t.setScreenName("Generic failure Can't send message.");
	            	    t.send(new HitBuilders.AppViewBuilder().build());
	                    
	                	break;
	                case SmsManager.RESULT_ERROR_NO_SERVICE:
	                	CustomToast.showToast(SlidingMenuFromClassActivity.this, "No service Can't send message.", Color.RED);
	                     
	                	t.setScreenName("No service Can't send message.");
	            	    t.send(new HitBuilders.AppViewBuilder().build());
	                	break;
	                case SmsManager.RESULT_ERROR_NULL_PDU:
	                	
	                	CustomToast.showToast(SlidingMenuFromClassActivity.this, "Null PDU Can't send message.", Color.RED);
	                     
	                	t.setScreenName("Null PDU Can't send message.");
	            	    t.send(new HitBuilders.AppViewBuilder().build());
	                	break;
	                case SmsManager.RESULT_ERROR_RADIO_OFF:
	                	CustomToast.showToast(SlidingMenuFromClassActivity.this, "Radio off Can't send message.", Color.RED);
	                     
	                	t.setScreenName("Radio off Can't send message.");
	            	    t.send(new HitBuilders.AppViewBuilder().build());
	                	break;
	            }
	         }
	    }, new IntentFilter(SENT));

	     //---when the SMS has been delivered---
	    if(deliveredReceiver==null)
	    registerReceiver(deliveredReceiver=new BroadcastReceiver(){
	         // Only a cancelled delivery report is acted on; successful deliveries pass silently.
	         @Override
	         public void onReceive(Context context, Intent intent) {
	            switch (getResultCode())
	            {
	                case Activity.RESULT_CANCELED:
	                	CustomToast.showToast(SlidingMenuFromClassActivity.this, "SMS not delivered", Color.RED);
	                    
	            	    break;                        
	            }
	         }
	    }, new IntentFilter(DELIVERED));        

	    // divideMessage splits text longer than one SMS into parts that the system sends as one
	    // multipart message.
	    SmsManager sms = SmsManager.getDefault();
	    
	    ArrayList<String> parts = sms.divideMessage(message);    
	    sms.sendMultipartTextMessage(phoneNumber, null, parts, sentPI, deliveredPI);
	}
	/**
	 * Raises the sent count and sends the composed text to each contact in list order. The message
	 * is rebuilt for every contact, so each one gets the location current at its turn.
	 */
	private void sendMessagetoaddedContacts() 
	{
		if(lstcontacts.size()>0)
		{
			   for(int i=0;i<lstcontacts.size();i++)
				{
					getnumberofSentSMS++;
					
					sendSMS(lstcontacts.get(i).contactPhone,FinalTextMessage());
					
				}	
		 }
	}
		
	  /**
	   * Checks the stored person, reloads contacts, forwards the resume to the Facebook helper,
	   * and then starts GPS or reports the current fix.
	   */
	  @Override
	  protected void onResume() 
	  {
		 super.onResume();

		 // Reads the full row here, unlike onCreate, because both the id and the email are
		 // checked.
		 Person p=new Select().all().from(Person.class).executeSingle();
		    
		 String uid = null, username=null;
			if(p!=null)
			{
				uid=p.personId.toString();
				username=p.personEmail;
			}
			
			// A missing row, email or id, or an empty id, opens the welcome screen. The code below
			// still runs, with an empty contact list when no row exists.
			if (username == null || uid == null || uid.equals(""))
			{
				  Intent in = new Intent(getApplicationContext(), WelcomeScreen.class);
				  startActivity(in);
			}
		
		    // Contacts are reloaded on every resume so ones added on other screens are alerted
		    // too. With no Person row the list stays empty.
		    lstcontacts=new ArrayList<Contacts>();
		    if(p!=null)
		    lstcontacts=new Select().all().from(Contacts.class).where("personId = ?",p.personId).execute();
		    
		    uiHelper.onResume();
	  
		 //if no gps start gps code
		//check gps status
	    if(GPSTracker.GPS==null)
		{
			GPSTracker.GPS=new GPSTracker(SlidingMenuFromClassActivity.this);
			GPSTracker.GPS.startUsingGPS();
		}
	    else
	    {
	    	// When the tracker already exists and has an accurate fix, the idle label is restored
	    	// and the coordinates are shown.
	    	if(GPSTracker.GPS.isLocationAccurate())
			{
				text.setText("Zeus is now Online");
				
				CustomToast.showToast(this, "Lattitude is :"+GPSTracker.GPS.getLocation().getLatitude()+" Longitude is :"+ GPSTracker.GPS.getLocation().getLongitude()+"Accuracy is :"+GPSTracker.GPS.getLocation().getAccuracy(),Color.GREEN);
			}
	    }
	    
	    
	  }
	  
	  //Facebook Handeler
	    @Override
	    public void onPause() {
	    
	    	super.onPause();
	        uiHelper.onPause();
	    }
	    
	    /**
	     * Tears down in this order: the Facebook helper, GPS updates on the shared tracker, then
	     * the receivers.
	     */
	    @Override
	  protected void onDestroy() {

	    	 super.onDestroy();
	    		uiHelper.onDestroy();
	    		
	    		if(GPSTracker.GPS!=null)
	    		GPSTracker.GPS.stopUsingGPS();
	    		
	    		// Each receiver is unregistered only if it was registered, because unregistering
	    		// an unregistered receiver throws IllegalArgumentException.
	    		if(sentReceiver!=null)
	    		unregisterReceiver(sentReceiver);
	    		if(deliveredReceiver!=null)
	    		unregisterReceiver(deliveredReceiver);
	  }

/**
 * Forwarded so the Facebook helper can finish login or permission dialogs opened from
 * requestPermissions.
 */
@Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
     super.onActivityResult(requestCode, resultCode, data);
     uiHelper.onActivityResult(requestCode, resultCode, data);
 }

@Override
 public void onSaveInstanceState(Bundle savedState) {
     super.onSaveInstanceState(savedState);
     uiHelper.onSaveInstanceState(savedState);
 }

/**
 * Only logs session opens and closes; the feed post is not retried from here.
 */
private Session.StatusCallback statusCallback = new Session.StatusCallback() {
   @Override
   public void call(Session session, SessionState state,
                    Exception exception) {
   if (state.isOpened()) 
   {
       Log.d("FacebookSampleActivity", "Facebook session opened");
   } 
   else if (state.isClosed()) 
   {
       Log.d("FacebookSampleActivity", "Facebook session closed");
   }
   }
};

/**
 * True only when an active session already holds publish_actions. A null session counts as false,
 * which sends postStatusMessage into requestPermissions.
 */
public boolean checkPermissions() 
{
    Session s = Session.getActiveSession();
    if (s != null) 
    {
        return s.getPermissions().contains("publish_actions");
    } 
    else
        return false;
}

/**
 * Session calls open dialogs, so they are posted to the UI thread because this may be reached from
 * a Facebook callback. Any exception is swallowed, leaving the post unsent.
 */
public void requestPermissions() 
{
    runOnUiThread(new Runnable() 
    {
    	 @Override
    	  public void run() {
    		 try
    		 {
    			 Session s = Session.getActiveSession();
    			 
    	    // An open session is asked only for publish permission; otherwise a new session is
    	    // opened with the login permissions and statusCallback.
    	    if (s != null && s.isOpened())
    	        
                s.requestNewPublishPermissions(new Session.NewPermissionsRequest(SlidingMenuFromClassActivity.this,PERMISSIONS));
    	    
            else
                
            	Session.openActiveSession(SlidingMenuFromClassActivity.this, true, LOGIN_PERMISSIONS, statusCallback);
             }
    		 catch(Exception ex){}
    	 }
    });
}

/**
 * Posts to the user's feed only when publish permission is already held; otherwise it asks for
 * permission and returns without posting.
 */
public void postStatusMessage() 
{
    if (checkPermissions()) 
    {
        Bundle postParams = new Bundle();
        postParams.putString("name","Zeus Alert I'm In Trouble!");
        
        postParams.putString("caption", "This person is in trouble. Click here to get their location.");
        postParams.putString("description", " This person is in trouble and needs your immediate help!");
    
      
        // The link points to the current coordinates when a fix exists and falls back to a fixed
        // site link otherwise.
        if(GPSTracker.GPS.getLocation()!=null)
        {
        	postParams.putString("link",getgoogleurl(GPSTracker.GPS.getLocation().getLatitude(),GPSTracker.GPS.getLocation().getLongitude()));
        }
        else
        {
        	postParams.putString("link","http://alertapp.example/");
        }
        
        postParams.putString("picture","http://www.alertapp.example/images/logo.png");
        // Parses the post id first: a JSON failure logs, toasts, sends analytics, asks for
        // permissions again and returns. Only after that is the response error checked, and
        // analytics records either the error or the publish.
        Request.Callback callback = new Request.Callback() 
        {
            @Override
            public void onCompleted(Response response) 
            {
                JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
                String postId = "";
                try 
                {
                    postId = graphResponse.getString("id");
                } 
                catch (JSONException e)
                {
                    Log.i("FBERROR","JSON error "+ e.getMessage());
                    CustomToast.showToast(SlidingMenuFromClassActivity.this, "FBERROR JSON error " +e.getMessage(), Color.RED);
                	  
                	 
                	//Send Analytics 
                	  t.setScreenName("FBERROR  JSON error "+e.getMessage());
                     			  t.send(new HitBuilders.AppViewBuilder().build());
                    		   
                	requestPermissions();
                                    return;
                }
                FacebookRequestError error = response.getError();
                if (error != null) 
                {
                    Toast.makeText(SlidingMenuFromClassActivity.this,error.getErrorMessage(),Toast.LENGTH_SHORT).show();
                    
                    //Send Analytics 
                t.setScreenName("FBERROR  JSON error "+error.getErrorMessage());
           			  t.send(new HitBuilders.AppViewBuilder().build());
                }
                else
                {
                	
                	t.setScreenName("FB Status Published");
        			  t.send(new HitBuilders.AppViewBuilder().build());
                }
            }
        };

        // Posts the bundle to the me/feed Graph path of the active session; the task runs the
        // request off the UI thread and calls the callback afterwards.
        Request request = new Request(Session.getActiveSession(), "me/feed", postParams, HttpMethod.POST, callback);
        RequestAsyncTask task = new RequestAsyncTask(request);
       
        	task.execute();
        
    } 
    else {
            requestPermissions();
        }
}

/**
 * Builds a map search link from the coordinates. Latitude 1.5 and longitude 2.5 give a q parameter
 * of 1.5,2.5.
 */
private String getgoogleurl(double latitude, double longitude) 
{
	String url="";
	
	url="https://maps.google.com/maps?q="+latitude+","+longitude;
	
	return url;
}

/**
 * Returns the first three address lines for the given coordinates,
 * or "Unknown Location" when the lookup fails or finds no address.
 */
public String getAddress(double latitude,double longitude) 
{
		//Geocoder
	Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
	// Stays as the fallback when the lookup throws or the result list is empty; an empty list
	// fails at get(0) with IndexOutOfBoundsException.
	String address="Unknown Location";
	try 
	{
		// Asks for a single result; the lookup is a blocking call and may throw IOException when
		// the service is unavailable.
		List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
		address=addresses.get(0).getAddressLine(0)+","+addresses.get(0).getAddressLine(1)+","+addresses.get(0).getAddressLine(2);
			
	}
	
	catch(IOException | IndexOutOfBoundsException ex)
	{
		
	}
	return address;
		
}

/**
 * Takes the user's saved message or a default that names the user, then appends the coordinates
 * and the geocoded address, or null placeholders when there is no fix.
 */
private String FinalTextMessage()
{
	String msg="";
	
	try 
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The default is built even when the name is null, in which case the text reads "(null)".
		String defult="Hello,("+name+")is in trouble and needs your help at ";
		
		msg = settings.getString("prefUserMsg", defult);
		
		// A saved but empty message falls back to the default. If the preference holds a
		// non-string value, the ClassCastException leaves msg empty, so only the location part is
		// sent.
		if(msg.equalsIgnoreCase(""))
		{
			msg=defult;
		}
		
	} 
	catch (ClassCastException e) {
	  
	}
	
	String final_msg ="";
	
    if(GPSTracker.GPS.getLocation()!=null)
    {
    	// The label reads "Long:-" directly before the value, so longitude 2.5 appears as
    	// "Long:-2.5". The geocoder lookup runs here, on whatever thread called this method.
    	final_msg=msg+"(location Lat:"+GPSTracker.GPS.getLocation().getLatitude()+"\n"+"Long:-"+GPSTracker.GPS.getLocation().getLongitude()+" "+getAddress(GPSTracker.GPS.getLocation().getLatitude(),GPSTracker.GPS.getLocation().getLongitude())+")-From Zeus(www.alertapp.example)";
    }
    else 
    {
    	final_msg=msg+"(Location Lat: \n null Long:- null )-From Zeus(www.alertapp.example)";
    }	
	
	
	return final_msg;
	
}

/**
 * Function to show settings alert dialog
 * */
public static void showSettingsAlert(String title, String message,boolean type,final Context mcontext) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mcontext);
 
    // Setting Dialog Title
    alertDialog.setTitle(title);

    // Setting Dialog Message
    alertDialog.setMessage(message);

    // if type = true
    
    if(type)
    {
    	// Setting Positive "Settings" Button
    	alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() 
    	{
    		// Opens the system location settings using the dialog's context; this button exists
    		// only when type is true.
    		public void onClick(DialogInterface dialog, int which)
    		{
    			// Activity transfer to settings
    			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    			mcontext.startActivity(intent);
    		}
    	});
    }
    
    // Setting Negative "Cancel" Button
    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
    {	
    	// Cancel only closes the dialog; the alert is not started.
    	public void onClick(DialogInterface dialog, int which)
    	{
    		dialog.cancel();
    	}	
    });

    // Showing Alert Message
    alertDialog.show();
}

/**
 * Shows an ongoing notification that opens this activity when touched.
 * @param context 
 * @param tickerText 
 * @param icon 
 * */

public void notificationBar(Context context,String tickerText, int icon) 
{
    // The ongoing flag, with auto cancel off, keeps the notification in place after it is touched.
    NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(this)
    		.setSmallIcon(icon)
    		.setStyle(new NotificationCompat.BigTextStyle().bigText("Touch If You Are In Trouble."))
    		.setContentTitle(tickerText)
    		.setOngoing(true)
    		.setAutoCancel(false)
    		.setContentText("Touch If You Are In Trouble.");
    
   
    // Touching the notification brings up this screen.
    Intent notificationIntent = new Intent(this, SlidingMenuFromClassActivity.class);
    
    // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent instead of
    // creating another.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
            notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
    
    mBuilder.setContentIntent(contentIntent);
    mBuilder.setAutoCancel(false);  
    
   
    NotificationManager mNotificationManager =
    	    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // The fixed id 1 means each call replaces the notification already shown.
    mNotificationManager.notify(1, mBuilder.build());	
		
}
	
}
