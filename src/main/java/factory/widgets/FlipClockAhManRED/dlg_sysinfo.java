/*
 * Shows a system-information screen with free external storage, free space on the data partition,
 * available RAM, and battery level and temperature. onCreate inflates the layout, looks up the
 * text views and then fills each one. Storage and memory figures are read synchronously, while the
 * battery figures arrive later through a receiver that removes itself after its first delivery.
 */
package factory.widgets.FlipClockAhManRED;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Locale;

public class dlg_sysinfo extends Activity {
	
	private TextView SDfree;
	private TextView SDtotal;
	private TextView internalfree;
	private TextView memfreeram;
	private TextView batterLevel;
	private TextView batteryTemp;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.dlg_sysinfo);
		
		SDfree = (TextView)findViewById(R.id.textviewfree);
		internalfree = (TextView)findViewById(R.id.textviewintmem);
		memfreeram = (TextView)findViewById(R.id.textviewramfree);
		batterLevel = (TextView)findViewById(R.id.batteryLevel);
		batteryTemp = (TextView)findViewById(R.id.batteryTemp);
		
		// These calls write into the fields assigned just above, so they must stay after the
		// findViewById lookups.
		getsdfree();
		getinternalfree();
		memfree();
		batteryLevel();
		
	}
	
	private void getsdfree(){
		
		String path = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(path);
        double available;
        // Both factors are widened to long before multiplying so a large block count times block
        // size cannot overflow int; the bytes are then divided down to GB.
        available = (long)stat.getBlockSize() *
        		(long)stat.getAvailableBlocks() / 1024.0 / 1024.0 / 1024.0;
        // Above 1 GB it shows up to two decimals, and "#.##" drops trailing zeros, so 1.5 GB
        // prints "1.5GB". Otherwise the size is recomputed in MB with no decimals, so 512 MB
        // prints "512MB".
        if (available > 1.0) {
        	DecimalFormat df = new DecimalFormat("#.##");
        	String availableText = df.format(available);
        	availableText += "GB";
        	SDfree.setText("SD Card Storage free:\n" + availableText);
        } else {
        	DecimalFormat df = new DecimalFormat("#");
        	available = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks() / 
    				1024.0 / 1024.0;
        	String availableText = df.format(available);
        	availableText += "MB";
        	SDfree.setText("SD Card Storage free:\n" + availableText);
        	
        }
        
        
		
	}
	
	private void getinternalfree() {
		
		String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        double blockSize = stat.getBlockSize();
        double availableBlocks = stat.getAvailableBlocks();
        double available;
        // Computed in doubles, so there is no integer overflow. Anything over 999 MB is shown in
        // GB with exactly two decimals, so 1536 MB prints "1.50GB".
        available = availableBlocks * blockSize / 1024.0 / 1024.0;
        
        if (available > 999){
        	DecimalFormat df = new DecimalFormat("0.00");
        	available = availableBlocks * blockSize / 1024.0 / 1024.0 / 1024.0;
        	String availableText = df.format(available);
        	availableText += "GB";
        	internalfree.setText("Internal Storage free:\n" + availableText);
        } else {
        	DecimalFormat df = new DecimalFormat("#");
        	String availableText = df.format(available);
        	availableText += "MB";
        	internalfree.setText("Internal Storage free:\n" + availableText);
        }
		
	}
	
	private void memfree() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)getSystemService(
				ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Integer division truncates, so 1,600,000,000 bytes shows as 1525.
		long availableMegs = mi.availMem / 1048576L;
		
		memfreeram.setText("Internal Memory free:\n" + availableMegs + "Mb");
	}
	
	private void batteryLevel() {
	    BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	            // Unregistering on the first delivery means the battery views are filled once
	            // rather than on every battery change.
	            context.unregisterReceiver(this);
	            int rawlevel = intent.getIntExtra("level", 0);
	            int scale = intent.getIntExtra("scale", 100);
	            // -1 is shown when the level is negative or the scale is not positive. A level of
	            // 45 on a scale of 50 gives 90%.
	            int level = -1;
	            if (rawlevel >= 0 && scale > 0) {
	                level = (rawlevel * 100) / scale;
	            }
	            batterLevel.setText("Battery Level:\n" + level + "%");
	            
	            // temperature is reported in tenths of a degree Celsius
	            int tp = intent.getIntExtra("temperature", 0);
	            // For tp = 305 this gives "30.5", and tp * 18 / 100 + 32 = 86.9 gives "86.90";
	            // below zero, tp = -55 gives "-5.5" and "22.10".
				String ct = String.format(Locale.US, "%.1f", tp / 10.0);
				String ft = String.format(Locale.US, "%.2f", tp * 18 / 100.0 + 32);
				String tpStr = ct + "\u00b0C / " + ft + "\u00b0F";
	            batteryTemp.setText("Battery Temperature:\n" + tpStr);
	        }
	    };
	    // Battery-changed is a sticky broadcast, so the current battery state is delivered soon
	    // after registering.
	    IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    registerReceiver(batteryLevelReceiver, batteryLevelFilter);
		
	}

}
