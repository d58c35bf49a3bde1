/*
 * Configures one home-screen widget instance: onCreate fills the checkboxes, three color swatches
 * and an update-interval field from the launching intent's extras, then wires every button.
 * Pressing OK writes each checkbox as a 0/1 long and the interval as an int into the "prefs"
 * SharedPreferences, under keys suffixed with the widget id. It then either warns about a missing
 * weather location or sends an "update" pending intent and finishes with RESULT_OK. The swatch
 * buttons open a color picker; the static selection field tells colorChanged which swatch and pref
 * key to update, and colors are committed at once rather than on OK.
 */
package factory.widgets.FlipClockAhManRED;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Implements both listener interfaces so the activity itself handles the three swatch buttons and
 * receives the picker's chosen color.
 */
public class CountdownConfiguration extends Activity implements View.OnClickListener, UberColorPickerDialog.OnColorChangedListener  {

	/**
	 * Read from the launch extras, falling back to INVALID_APPWIDGET_ID; appended to every pref
	 * key so separate widget instances keep separate settings.
	 */
	private int appWidgetId;
	/**
	 * Set to 1, 2 or 3 by onClick just before a picker opens, and read by colorChanged to route
	 * the result; being static, it is shared by every instance of this activity.
	 */
	private static int selection;
	/**
	 * The three swatch colors are held as longs because they arrive through getLong, and are
	 * narrowed to int ARGB wherever they are applied or handed to the picker.
	 */
	private long colwheelhr;
	private long colwheelmin;
	private long colorother;
	protected static final int STATIC_INTEGER_VALUE = 0;
	private Context self = this;
	/**
	 * Last picked color; the initial 0xff404040 has HSV value 0x40/255, about 0.25, so onCreate
	 * starts all three labels with white text.
	 */
	private int mColor = 0xff404040;
	TextView tv;
	TextView tv2;
	TextView tv3;
	public CountdownConfiguration() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuration);
		// Bundle.getLong returns 0 for a missing key, so any flag absent from the extras shows
		// unchecked.
		Bundle config = getIntent().getExtras();

		CheckBox check1 = (CheckBox) findViewById(R.id.check1);
		// Only the value 1 checks the box; 0, a missing key or any other number leaves it
		// unchecked, and the same rule holds for each flag below.
		Long checked = config.getLong("checked");
		if (checked == 1) {
			check1.setChecked(true);
		} else {
			check1.setChecked(false);
		}

		CheckBox check2 = (CheckBox) findViewById(R.id.checksys);
		Long checkedsys = config.getLong("checkedsys");
		if (checkedsys == 1) {
			check2.setChecked(true);
		} else {
			check2.setChecked(false);
		}

		CheckBox check4 = (CheckBox) findViewById(R.id.checkbattempf);
		Long checkedbattempf = config.getLong("checkedbattempf");
		if (checkedbattempf == 1) {
			check4.setChecked(true);
		} else {
			check4.setChecked(false);
		}

		CheckBox check5 = (CheckBox) findViewById(R.id.checknextalarm);
		Long checkednextalarm = config.getLong("checkednextalarm");
		if (checkednextalarm == 1) {
			check5.setChecked(true);
		} else {
			check5.setChecked(false);
		}

		CheckBox check6 = (CheckBox) findViewById(R.id.checkmoonphase);
		Long checkedmoonphase = config.getLong("checkedmoonphase");
		if (checkedmoonphase == 1) {
			check6.setChecked(true);
		} else {
			check6.setChecked(false);
		}

		CheckBox check7 = (CheckBox) findViewById(R.id.checkweatherenable);
		Long checkedweatherenabled = config.getLong("checkedweatherenabled");
		if (checkedweatherenabled == 1) {
			check7.setChecked(true);
		} else {
			check7.setChecked(false);
		}

		CheckBox check8 = (CheckBox) findViewById(R.id.checkweathertempf);
		Long checkedweathertempf = config.getLong("checkedweathertempf");
		if (checkedweathertempf == 1) {
			check8.setChecked(true);
		} else {
			check8.setChecked(false);
		}		
	
		CheckBox check9 = (CheckBox) findViewById(R.id.noweatherdetail);
		Long checkednoweatherdetail = config.getLong("checkednoweatherdetail");
		if (checkednoweatherdetail == 1) {
			check9.setChecked(true);
		} else {
			check9.setChecked(false);
		}		
	
		CheckBox check10 = (CheckBox) findViewById(R.id.weather_bottom);
		Long checkedweatherbottom = config.getLong("checkedweatherbottom");
		if (checkedweatherbottom == 1) {
			check10.setChecked(true);
		} else {
			check10.setChecked(false);
		}		
	
		CheckBox check11 = (CheckBox) findViewById(R.id.checknoskin);
		Long checkednoskin = config.getLong("checkednoskin");
		if (checkednoskin == 1) {
			check11.setChecked(true);
		} else {
			check11.setChecked(false);
		}	

		CheckBox check12 = (CheckBox) findViewById(R.id.checksamecolor);
		Long checkedsamecolor = config.getLong("checkedsamecolor");
		if (checkedsamecolor == 1) {
			check12.setChecked(true);
		} else {
			check12.setChecked(false);
		}	
		
		CheckBox check13 = (CheckBox) findViewById(R.id.forecastalter);
		Long forecastalter = config.getLong("forecastalter");
		if (forecastalter == 1) {
			check13.setChecked(true);
		} else {
			check13.setChecked(false);
		}	
		
		CheckBox check14 = (CheckBox) findViewById(R.id.sunsetrise);
		Long sunsetrise = config.getLong("checkedsunsetrise");
		if (sunsetrise == 1) {
			check14.setChecked(true);
		} else {
			check14.setChecked(false);
		}
		
		CheckBox check15 = (CheckBox) findViewById(R.id.checkbathrstab);
		Long checkedbathrstab = config.getLong("checkedbathrstab");
		if (checkedbathrstab == 1) {
			check15.setChecked(true);
		} else {
			check15.setChecked(false);
		}
		
		// The swatches show these launch-time colors until a new pick replaces one in
		// colorChanged.
		colwheelhr = config.getLong("colwheelhr");
		colwheelmin = config.getLong("colwheelmin");
		colorother = config.getLong("colorother");
		
		EditText weatherupdate = (EditText) findViewById(R.id.EditTextUpdateInterval);
		// getInt returns 0 for a missing key, so an absent interval shows "0"; the catch path
		// leaves the field empty instead.
		try {
		int weatherUpdatedtimer = config.getInt("weatherUpdatedtimer");
		weatherupdate.setText(String.valueOf(weatherUpdatedtimer));
		} catch (NullPointerException e){
			weatherupdate.setText("");
			e.printStackTrace();
		}
		tv = (TextView) findViewById(R.id.TextView01);
		tv2 = (TextView) findViewById(R.id.TextView02);
		tv3 = (TextView) findViewById(R.id.TextView03);
		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		// Presetting RESULT_CANCELED with the widget id means leaving by Back or Cancel reports an
		// unfinished configuration to the app widget host; only the OK path below replaces it with
		// RESULT_OK.
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		setResult(RESULT_CANCELED, cancelResultValue);

		((TextView) findViewById(R.id.TextView01))
				.setBackgroundColor((int) colwheelhr);
		((TextView) findViewById(R.id.TextView02))
				.setBackgroundColor((int) colwheelmin);
		((TextView) findViewById(R.id.TextView03))
				.setBackgroundColor((int) colorother);

		// Text contrast comes from the HSV value of mColor, not of the loaded colors: below 0.5
		// gives white, otherwise black. Zeroing saturation for grays leaves the value unchanged,
		// so it does not alter this choice.
		float[] hsv = new float[3];
		Color.colorToHSV(mColor, hsv);
		if (UberColorPickerDialog.isGray(mColor)) {
			hsv[1] = 0.f;
		}

		if (hsv[2] < 0.5) {
			tv.setTextColor(Color.WHITE);
			tv2.setTextColor(Color.WHITE);
			tv3.setTextColor(Color.WHITE);
		} else {
			tv.setTextColor(Color.BLACK);
			tv2.setTextColor(Color.BLACK);
			tv3.setTextColor(Color.BLACK);
		}

		// These three buttons go to this class's onClick, which opens the picker for the matching
		// swatch.
		Button button = (Button) findViewById(R.id.Button01);
		button.setOnClickListener(this);
		Button button1 = (Button) findViewById(R.id.Button02);
		button1.setOnClickListener(this);
		Button button2 = (Button) findViewById(R.id.Button03);
		button2.setOnClickListener(this);

		Button ok = (Button) findViewById(R.id.okbutton);

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All settings go into the one "prefs" file; the widget id suffix keeps instances
				// apart.
				SharedPreferences prefs = self
						.getSharedPreferences("prefs",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.commit();

				// Each checkbox is stored as 1 or 0 under its key plus the widget id, with a
				// commit after every put, so all flags are already saved even if the weather check
				// below then stops the activity from finishing.
				CheckBox check1 = (CheckBox) findViewById(R.id.check1);
				if (check1.isChecked()) {
					edit.putLong("checked" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checked" + appWidgetId, 0);
					edit.commit();
				}

				CheckBox check2 = (CheckBox) findViewById(R.id.checksys);
				if (check2.isChecked()) {
					edit.putLong("checkedsys" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkedsys" + appWidgetId, 0);
					edit.commit();
				}

				CheckBox check4 = (CheckBox) findViewById(R.id.checkbattempf);
				if (check4.isChecked()) {
					edit.putLong("checkedbattempf" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkedbattempf" + appWidgetId, 0);
					edit.commit();
				}

				CheckBox check5 = (CheckBox) findViewById(R.id.checknextalarm);
				if (check5.isChecked()) {
					edit.putLong("checkednextalarm" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkednextalarm" + appWidgetId, 0);
					edit.commit();
				}

				CheckBox check6 = (CheckBox) findViewById(R.id.checkmoonphase);
				if (check6.isChecked()) {
					edit.putLong("checkedmoonphase" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkedmoonphase" + appWidgetId, 0);
					edit.commit();
				}

				CheckBox check7 = (CheckBox) findViewById(R.id.checkweatherenable);
				if (check7.isChecked()) {
					edit.putLong("checkedweatherenabled" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkedweatherenabled" + appWidgetId, 0);
					edit.commit();
				}

				CheckBox check8 = (CheckBox) findViewById(R.id.checkweathertempf);
				if (check8.isChecked()) {
					edit.putLong("checkedweathertempf" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkedweathertempf" + appWidgetId, 0);
					edit.commit();
				}		
			
				CheckBox check9 = (CheckBox) findViewById(R.id.noweatherdetail);
				if (check9.isChecked()) {
					edit.putLong("checkednoweatherdetail" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkednoweatherdetail" + appWidgetId, 0);
					edit.commit();
				}	
				
				CheckBox check10 = (CheckBox) findViewById(R.id.weather_bottom);
				if (check10.isChecked()) {
					edit.putLong("checkedweatherbottom" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkedweatherbottom" + appWidgetId, 0);
					edit.commit();
				}	
				
				CheckBox check11 = (CheckBox) findViewById(R.id.checknoskin);
				if (check11.isChecked()) {
					edit.putLong("checkednoskin" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkednoskin" + appWidgetId, 0);
					edit.commit();
				}	

				CheckBox check12 = (CheckBox) findViewById(R.id.checksamecolor);
				if (check12.isChecked()) {
					edit.putLong("checkedsamecolor" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkedsamecolor" + appWidgetId, 0);
					edit.commit();
				}
				
				CheckBox check13 = (CheckBox) findViewById(R.id.forecastalter);
				if (check13.isChecked()) {
					edit.putLong("checkedforecastalter" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkedforecastalter" + appWidgetId, 0);
					edit.commit();
				}
				
				CheckBox check14 = (CheckBox) findViewById(R.id.sunsetrise);
				if (check14.isChecked()) {
					edit.putLong("checkedsunsetrise" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkedsunsetrise" + appWidgetId, 0);
					edit.commit();
				}
				
				CheckBox check15 = (CheckBox) findViewById(R.id.checkbathrstab);
				if (check15.isChecked()) {
					edit.putLong("checkedbathrstab" + appWidgetId, 1);
					edit.commit();
				} else {
					edit.putLong("checkedbathrstab" + appWidgetId, 0);
					edit.commit();
				}
			
				// Runs on every OK press, before either branch below.
				CountdownService.setMissedit(1);
				try {
					EditText weatherupdate = (EditText) findViewById(R.id.EditTextUpdateInterval);
					String weatherupdaterate = weatherupdate.getText().toString(); 
					// empty input falls through to the 15 minute default below
					int weatherupdateratenum = weatherupdaterate.equals("") ? 0 : Integer.parseInt(weatherupdaterate);

					// The 15-minute default applies when the field is empty, or when it parses to
					// 0 while weather is enabled. Examples: "" parses as 0 and stores 15; "0" with
					// weather on stores 15; "0" with weather off stores 0; "30" stores 30.
					// Non-numeric text such as "abc" throws NumberFormatException, which is
					// caught, and no interval is written.
					if (weatherupdaterate.equals("") || weatherupdaterate.equals(null) || (weatherupdateratenum == 0 && check7.isChecked())){
						Toast.makeText(getApplicationContext(),
								"no weather update frequency entered, setting 15 mins default", Toast.LENGTH_LONG)
								.show();
						edit.putInt("weatherUpdatedtimer" + appWidgetId, 15);
						edit.commit();
					} else {
					
					edit.putInt("weatherUpdatedtimer" + appWidgetId, weatherupdateratenum);
					edit.commit();
					}
				} catch (NumberFormatException nfe) {
					System.out.println("could not parse" + nfe);

				}
				// "WEATHER_CODE_EMPTY" is the default returned when no location has been saved for
				// this widget id.
				String weatherCode = prefs.getString("weatherCode" + appWidgetId, "WEATHER_CODE_EMPTY");
					
				// The sentinel only triggers the dialog when weather is enabled, while an empty
				// code always does. The dialog path does not finish, so the result stays
				// RESULT_CANCELED and the user can set a location and press OK again.
				if (weatherCode == null || weatherCode.equals("") || (weatherCode.equals("WEATHER_CODE_EMPTY") && check7.isChecked())) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(self);
				builder.setCancelable(true);
				builder.setMessage("You have enabled weather but did not setup a weather location." +
						"Press the button " +"\"" + "set weather location" + "\"" );
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				
			}
				
				else {
				
					// Sends the "update" control intent built by CountdownWidget for this widget
					// id, then returns RESULT_OK with the id and closes.
					PendingIntent intent = CountdownWidget.makeControlPendingIntent(
							self, "update", appWidgetId);
					try {
						intent.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
					
						Intent resultValue = new Intent();
						resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						setResult(RESULT_OK, resultValue);
						finish();
				}

			};
		});

		// Result stays RESULT_CANCELED from onCreate; colors picked before cancelling stay saved,
		// since colorChanged commits them immediately.
		Button cancel = (Button) findViewById(R.id.cancelbutton);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CountdownConfiguration.this.finish();
			};
		});

		// Started from the base context, so FLAG_ACTIVITY_NEW_TASK is set; the widget id goes
		// along so the launched screen knows which instance it configures.
		Button btlaunch = (Button) findViewById(R.id.btlauncher);
		btlaunch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent applauncher = new Intent(getBaseContext(),
						AppLauncher.class);
				applauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				applauncher.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				startActivity(applauncher);
			};
		});

		// Same pattern as the launcher above, starting AppLauncherMins for this widget id.
		Button btlaunchMins = (Button) findViewById(R.id.btlauncherMins);
		btlaunchMins.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent applauncher = new Intent(getBaseContext(),
						AppLauncherMins.class);
				applauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				applauncher.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				startActivity(applauncher);
			};
		});

		// Opens HelloGallery for this widget id, using the same new-task flag and id extra as the
		// other launchers.
		final Button btntheme = (Button) findViewById(R.id.themebutton);
		btntheme.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent skinchooser = new Intent(getBaseContext(),
						HelloGallery.class);
				skinchooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				skinchooser.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				startActivity(skinchooser);

			}

		});

		Button btnskindownloader = (Button) findViewById(R.id.skindownloader);
		btnskindownloader.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The ".downloadConfig" file under the external skins folder is deleted before
				// DownloaderTest starts; File.delete just returns false if the file is absent, and
				// that result is ignored here.
				String selectedFilePath = Environment.getExternalStorageDirectory()
						+ "/factory.widgets.skins/large/" + ".downloadConfig";
				
				File configfile = new File(selectedFilePath);
				configfile.delete();
				
				Intent skindowloader = new Intent(getBaseContext(),
						DownloaderTest.class);
				skindowloader.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				skindowloader.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				startActivity(skindowloader);

			}

		});

		// Starts LazyLoadMainActivity with the widget id, like the other launchers.
		Button btnlazydownloader = (Button) findViewById(R.id.lazydownloader);
		btnlazydownloader.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent skindowloader = new Intent(getBaseContext(),
						LazyLoadMainActivity.class);
				skindowloader.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				skindowloader.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				startActivity(skindowloader);

			}

		});
		
	
		Button btnweatherlocation = (Button) findViewById(R.id.btnweatherlocation);
		btnweatherlocation.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// Location values come from the launch extras, not from prefs, so they are null
				// when the extras lacked them.
				Bundle weatherconfig = new Bundle();
				String weatherCode = config.getString("weatherCode");
				weatherconfig.putString("weatherCode", weatherCode);
				String weatherName = config.getString("weatherName");
				weatherconfig.putString("weatherName", weatherName);
				
				Intent weatherlocator = new Intent(getBaseContext(),
						FindWeatherLocation.class);
				weatherlocator.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				weatherlocator.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				weatherlocator.putExtras(weatherconfig);
				startActivity(weatherlocator);

			}

		});
		
	} // final bracket Oncreate;

	/**
	 * Only defers to the superclass; nothing is saved or restored on pause or resume.
	 */
	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	/**
	 * Adds no items but returns true so the menu may be shown.
	 */
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;

	}

	public boolean onPrepareOptionsMenu(final Menu menu) {

		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * The item id is read and discarded; selection falls to default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each swatch button records its selection number and opens the picker seeded with that
	 * swatch's current color, with this activity as the color listener.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.Button01) {
			selection = 1;

			UberColorPickerDialog cp = new UberColorPickerDialog(this, this,
					(int) colwheelhr, true);
			cp.show();

		}

		if (v.getId() == R.id.Button02) {
			selection = 2;
			UberColorPickerDialog cp = new UberColorPickerDialog(this, this,
					(int) colwheelmin, true);
			cp.show();
		}

		if (v.getId() == R.id.Button03) {
			selection = 3;
			UberColorPickerDialog cp = new UberColorPickerDialog(this, this,
					(int) colorother, true);
			cp.show();
		}
	}

	/**
	 * Updates the swatch chosen in onClick, its field and its pref key (colorhr, colormin or
	 * colorother plus the widget id, stored as an int), then recomputes that label's text color.
	 * Example: picking 0xffffffff gives HSV value 1.0, so the label text turns black; picking
	 * 0xff000000 gives 0.0 and white text.
	 */
	public void colorChanged(int color) {
		if (selection == 1) {
			tv.setBackgroundColor(mColor = color);
			colwheelhr = color;
			SharedPreferences prefs = self
					.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("colorhr" + appWidgetId, color);
			edit.commit();

			float[] hsv = new float[3];
			Color.colorToHSV(mColor, hsv);

			if (hsv[2] < 0.5) {
				tv.setTextColor(Color.WHITE);
			} else {
				tv.setTextColor(Color.BLACK);
			}

		}

		if (selection == 2) {
			// Looks the view up again by id; it is the same view that onCreate stored in tv2.
			TextView view = (TextView) findViewById(R.id.TextView02);
			view.setBackgroundColor(mColor = color);
			colwheelmin = color;
			SharedPreferences prefs = self
					.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("colormin" + appWidgetId, color);
			edit.commit();

			float[] hsv = new float[3];
			Color.colorToHSV(mColor, hsv);

			if (hsv[2] < 0.5) {
				tv2.setTextColor(Color.WHITE);
			} else {
				tv2.setTextColor(Color.BLACK);
			}

		}

		if (selection == 3) {
			// Looks the view up again by id; it is the same view that onCreate stored in tv3.
			TextView view = (TextView) findViewById(R.id.TextView03);
			view.setBackgroundColor(mColor = color);
			colorother = color;

			SharedPreferences prefs = self
					.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("colorother" + appWidgetId, color);
			edit.commit();

			float[] hsv = new float[3];
			Color.colorToHSV(mColor, hsv);
			if (hsv[2] < 0.5) {
				tv3.setTextColor(Color.WHITE);
			} else {
				tv3.setTextColor(Color.BLACK);
			}

		}

	}
	
}
