/*
 * Hands every broadcast it receives to the onReceive method of a new CountdownWidget, passing the
 * same context and intent, and then logs the event to standard output.
 */
package factory.widgets.FlipClockAhManRED;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {
	

 
 @Override
 public void onReceive(final Context context, final Intent ReceivedIntent) {
   
		  CountdownWidget cw = new CountdownWidget();
		  cw.onReceive(context, ReceivedIntent);
		   
		    System.out.println("time changed receiver"); 
 }
 
}
