/*
 * Opens SlidingMenuFromClassActivity when a Parse push notification is tapped, copying the push
 * intent's extras into the new intent.
 */
package com.norratec.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;
import com.norratec.zeus.SlidingMenuFromClassActivity;

public class Receiver extends ParsePushBroadcastReceiver {
	
	
	@Override
    	public void onPushOpen(Context context, Intent intent) {
    	
    	Intent i = new Intent(context, SlidingMenuFromClassActivity.class);
        i.putExtras(intent.getExtras());
        // A receiver's context has no activity task to start into, so FLAG_ACTIVITY_NEW_TASK is
        // needed to launch the activity from here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
		
    }

}
