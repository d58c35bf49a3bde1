/*
 * Downloads a weather feed for a location code and degree type, reads the current conditions and
 * each forecast element with a pull parser, and flattens them into a string array that callers
 * must read by position. parseWeather drives the work: it resets the shared static fields, streams
 * the feed from getWebWeatherSource, fills the fields and mForecasts, and then reads days 0 to 4
 * through forecastAt. Afterwards the sky code and text may be replaced from MainActivity_google
 * when the code is "44", and from iconsorter when a day/night check is requested.
 */
package factory.widgets.FlipClockAhManRED;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetches and parses the weather feed into static fields, so results from the last call stay
 * visible to other classes until the next call clears them.
 */
public class MainActivity extends Activity {
	
	 /**
	  * Filled in document order, one map per forecast element, so index 0 is the first forecast in
	  * the feed; each parseWeather call replaces it with a new list.
	  */
	 private static List<Map<String, String>> mForecasts;
	 private static  String weatherlocationname;
	 private static  String latitute;
	 private static  String longtitute;
	 private static  String timezone;

	 public static  String temperature;
	 public static  String skycode;
	 public static  String skytext;
	 public static  String humidity; 
	 public static  String winddisplay;
	 private static String feelslike;
	 
	 /**
	  * Both codes are put into the query string as given; the caller owns the returned stream and
	  * must close it, which parseWeather does in its finally block.
	  */
	 private static InputStream getWebWeatherSource(String wlocationcode,String tempcode) throws IOException
		{	
			   URL url = new URL("http://weather.msn.com/data.aspx?wealocations=wc:"+wlocationcode+"&weadegreetype="+tempcode);
		 
		       return url.openStream();
		}

	private  InputStream getLocalWeatherSource() throws IOException
	{	                        
	       return getAssets().open("beijing_msn.xml");       
	}

	/**
	 * Missing entries come back as an empty map rather than null, so callers can use get without
	 * checks; for example, if only three forecasts were parsed, indexes 3 and 4 give empty maps
	 * and every d3_ and d4_ value is null.
	 */
	private static Map<String, String> forecastAt(int index) {
		if (mForecasts != null && index < mForecasts.size() && mForecasts.get(index) != null) {
			return mForecasts.get(index);
		}
		return new HashMap<String, String>();
	}
	
	public static  String[] parseWeather(String wlocationcode,String tempcode,long sunsetrise){
		
		// Reset before the fetch so a failed download leaves nothing from the previous call.
		mForecasts = new ArrayList<Map<String, String>>();
		weatherlocationname = latitute = longtitute = timezone = null;
		temperature = skycode = skytext = humidity = winddisplay = feelslike = null;
		InputStream is = null;
		try {
			
			   is = getWebWeatherSource(wlocationcode,tempcode);
				
		       XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			   // With namespace awareness on, getName returns the local name, so the tag checks
			   // below ignore any prefix.
			   factory.setNamespaceAware(true);
			   XmlPullParser xpp = factory.newPullParser();

			   xpp.setInput(is, "UTF-8");
			   int eventType = xpp.getEventType();
	
			   while (eventType != XmlPullParser.END_DOCUMENT) { 
				 if(eventType != XmlPullParser.START_DOCUMENT  
				       && eventType != XmlPullParser.END_DOCUMENT) {  
				           
					 // Only start tags are inspected; a missing attribute leaves null in the field
					 // or the map.
					 if(eventType == XmlPullParser.START_TAG  ){  
					  String tagName = xpp.getName();
					  
					  if ("weather".equals(tagName)){
						   
					    	weatherlocationname = xpp.getAttributeValue(null,"weatherlocationname");
					    	latitute = xpp.getAttributeValue(null,"lat");
					    	longtitute = xpp.getAttributeValue(null,"long");
					    	timezone = xpp.getAttributeValue(null,"timezone");
					    }

					  if ("current".equals(tagName)){
					    	temperature= xpp.getAttributeValue(null,"temperature");
					        skycode = xpp.getAttributeValue(null,"skycode");
					    	skytext = xpp.getAttributeValue(null,"skytext");
					    	humidity = xpp.getAttributeValue(null,"humidity");
					    	winddisplay = xpp.getAttributeValue(null,"winddisplay");
					    	feelslike = xpp.getAttributeValue(null,"feelslike");
					    	
					    	
					    }
					  
					   if ("forecast".equals(tagName)){
					    	Map<String,String> forecast = new HashMap<String,String>();
					        forecast.put("low",xpp.getAttributeValue(null,"low")); 
					        forecast.put("high", xpp.getAttributeValue(null,"high")); 
					        forecast.put("skycodeday", xpp.getAttributeValue(null,"skycodeday"));
				            forecast.put("skytextday", xpp.getAttributeValue(null,"skytextday"));	
				            forecast.put("date", xpp.getAttributeValue(null,"date"));	
				            forecast.put("precip", xpp.getAttributeValue(null,"precip"));	
				            forecast.put("shortday", xpp.getAttributeValue(null,"day"));	
				         
				            mForecasts.add(forecast);
					    }
					 }
				   		          
				       }  
				      eventType= xpp.next();
				     }  


		} catch (IOException e) {
			// A download or parse error is only printed, and the method still returns an array
			// with whatever was read before the failure; everything else stays null from the
			// reset.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		   finally{
		    	try {
		    		 if(is!= null) 
		    		is.close();
			} catch (Exception e) {
				 
				 e.printStackTrace();
			}
		    }
		   
		  
		   // Day 0 supplies only low and high, while days 1 to 4 supply all seven fields.
		   Map<String, String> forecast = forecastAt(0);
	       String d0_low = forecast.get("low");
	       String d0_high = forecast.get("high");
	       
	       forecast = forecastAt(1);
	       String d1_low = forecast.get("low");
	       String d1_high = forecast.get("high");
	       String d1_skycodeday= forecast.get("skycodeday");
	       String d1_skytextday = forecast.get("skytextday");	
	       String d1_date = forecast.get("date");	
	       String d1_precip = forecast.get("precip");	
	       String d1_shortday = forecast.get("shortday");	
	       
	       forecast = forecastAt(2);
	       String d2_low = forecast.get("low");
	       String d2_high = forecast.get("high");	
	       String d2_skycodeday= forecast.get("skycodeday");
	       String d2_skytextday = forecast.get("skytextday");	
	       String d2_date = forecast.get("date");	
	       String d2_precip = forecast.get("precip");	
	       String d2_shortday = forecast.get("shortday");	
	       
	      
	       forecast = forecastAt(3);
	       String d3_low = forecast.get("low");	
	       String d3_high = forecast.get("high");	
	       String d3_skycodeday= forecast.get("skycodeday");
	       String d3_skytextday = forecast.get("skytextday");	
	       String d3_date = forecast.get("date");	
	       String d3_precip = forecast.get("precip");	
	       String d3_shortday = forecast.get("shortday");	
	       
	       forecast = forecastAt(4);
	       String d4_low = forecast.get("low");	
	       String d4_high = forecast.get("high");	
	       String d4_skycodeday= forecast.get("skycodeday");
	       String d4_skytextday = forecast.get("skytextday");	
	       String d4_date = forecast.get("date");	
	       String d4_precip = forecast.get("precip");	
	       String d4_shortday = forecast.get("shortday");	
	       
	       // skycode 44 means no current data; fall back to the Google source
	       if("44".equals(skycode)){
	    	  String g_arr[] = MainActivity_google.parseWeatherGoogle(weatherlocationname, tempcode);
	    	  // At least two elements are needed; otherwise the feed's sky code and text stay.
	    	  if (g_arr != null && g_arr.length >= 2) {
	    	  skycode = g_arr[0]; 
	  	      skytext = g_arr[1];
	    	  }
	    	   
	       }
	       
	       // Unparsable coordinates, or a null or non-numeric skycode reaching parseInt, raise
	       // NumberFormatException, which is printed and leaves skycode and skytext unchanged.
	       if(sunsetrise==1 && latitute != null && longtitute != null){
	    	   
	    	   try {
	    	   double lat=Double.parseDouble(latitute);
	    	   double lon=Double.parseDouble(longtitute);
	    	  
	    	   int celestial = iconsorter.SunSetRise(lat,lon);
	      	   
	    	    // night time: switch to the night icon and wording
	    	    if(celestial==0){
	    	    	int sky = iconsorter.GetWeatherPic(Integer.parseInt(skycode));
	    	    	skycode=Integer.toString(sky);
	    	    	if (skytext != null) {
					// The match ignores case, so "Mostly Sunny" becomes "Mostly Clear".
					skytext = skytext.replaceAll("(?i)Sunny", "Clear");
	    	    	}
	    	    	}
	    	   } catch (NumberFormatException e) {
	    		   e.printStackTrace();
	    	   }
	       }
	    	       
	      // 39 entries: 0 to 6 are the current values, then seven per day for days 1 to 4 starting
	      // at 7, 14, 21 and 28 (low, high, skycodeday, skytextday, date, precip, shortday), then
	      // day 0 low and high at 35 and 36, and latitude and longitude at 37 and 38; for example,
	      // d2_date sits at 14 + 4 = 18.
	      final String[] weatherData = {temperature,skycode,skytext,humidity,winddisplay,weatherlocationname,feelslike,d1_low,d1_high,d1_skycodeday,d1_skytextday,d1_date,d1_precip,d1_shortday
	    		  							,d2_low,d2_high,d2_skycodeday,d2_skytextday,d2_date,d2_precip,d2_shortday
	    		  							,d3_low,d3_high,d3_skycodeday,d3_skytextday,d3_date,d3_precip,d3_shortday
	    		  							,d4_low,d4_high,d4_skycodeday,d4_skytextday,d4_date,d4_precip,d4_shortday, d0_low, d0_high,latitute,longtitute} ;	
	       return weatherData;
	 }
	
	}
