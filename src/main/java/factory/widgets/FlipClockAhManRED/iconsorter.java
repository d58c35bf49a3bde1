/*
 * Maps weather sky codes onto a smaller set of icon codes, and decides from a latitude and
 * longitude whether the sun is up now, using a zmanim AstronomicalCalendar in the device's default
 * time zone. SunSetRise also logs today's sunrise and sunset, how long the current day or night
 * lasts and how much of it remains, using the shared static formats.
 */
package factory.widgets.FlipClockAhManRED;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.kosherjava.zmanim.AstronomicalCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.kosherjava.zmanim.util.NOAACalculator;

public class iconsorter {
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEE, MMM d");
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a");
    /**
     * Prints a span that has been packed into a Calendar's hour and minute fields, not a clock
     * time.
     */
    private static SimpleDateFormat DIFF_FORMAT = new SimpleDateFormat("H:mm");

    /**
     * Folds related sky codes onto one icon code, for example 32 and 36 both give 31; any code not
     * listed comes back unchanged.
     */
    public static int GetWeatherPic(int skycode) {
        int skyicon;
        switch (skycode) {
            case 28:
                skyicon=27;
                break;
            case 30:
                skyicon=29;
                break;

            case 34:
                skyicon=33;
                break;
            case 32:
            case 36:
                skyicon=31;
                break;
            case 39:
                skyicon=45;
                break;
            case 37:
            case 38:
                skyicon=47;
                break;
            case 41:
                skyicon=46;
                break;
            default:
                return skycode;
        }
        return skyicon;
    }

    /**
     * Returns 1 while the sun is up and 0 otherwise. The other work here only produces log output.
     */
    static int SunSetRise(double lat, double longit) {
        Log.d("d2d","timezone: "+TimeZone.getDefault());

        // The elevation is 0. The calendar starts on the current date in the default zone, so the
        // getSunrise and getSunset calls below read today.
        GeoLocation gl= new GeoLocation(null,lat,longit,0, TimeZone.getDefault());
        AstronomicalCalendar ac=new AstronomicalCalendar(gl);
        Date sunRise=ac.getSunrise();
        if (sunRise==null) Log.e("d2d","rise date was null");
        Date sunSet=ac.getSunset();
        if (sunSet==null) Log.e("d2d","rise date was null");
        // No sunrise or sunset today (polar day or night): the sun's height now tells which.
        if (sunRise==null || sunSet==null) {
            return NOAACalculator.getSolarElevation(Calendar.getInstance(), lat, longit) > 0 ? 1 : 0;
        }
        boolean isday=false;
        long millisToTransition;
        long millisTotal;
        Date now = new Date();
        // Both comparisons are strict, so a moment exactly at sunrise falls into the night branch
        // with beforeDawn true.
        if (now.getTime()>sunRise.getTime() && now.getTime()<sunSet.getTime()) {
            isday=true;
            millisTotal = sunSet.getTime()-sunRise.getTime();
            millisToTransition = sunSet.getTime()-now.getTime();
        } else {
            isday=false;
            // Before today's sunrise the night began at yesterday's sunset and ends at today's
            // sunrise; after today's sunset it ends at tomorrow's. Moving the calculator's calendar
            // makes the next getSunset or getSunrise call read that day; today's were read before.
            boolean beforeDawn = now.getTime() <= sunRise.getTime();
            ac.getCalendar().add(Calendar.DAY_OF_YEAR, beforeDawn ? -1 : 1);
            Date nightStart = beforeDawn ? ac.getSunset() : sunSet;
            Date tomoSunRise = beforeDawn ? sunRise : ac.getSunrise();
            // No sunset yesterday or no sunrise tomorrow (polar day or night): no span to log.
            if (nightStart==null || tomoSunRise==null) return 0;
            millisTotal = tomoSunRise.getTime()-nightStart.getTime();
            millisToTransition = tomoSunRise.getTime() - now.getTime();
        }

        // Splits the remaining milliseconds into whole hours and leftover minutes. For example,
        // 5,400,000 ms gives hours 1 and minutes 90 - 60 = 30, which is logged as 1:30.
        int hours = (int) (millisToTransition / (1000 * 60 * 60));
        int minutes = (int) ((millisToTransition / (1000*60)) - (hours*60));

        Calendar cal = Calendar.getInstance();
        // Only the hour and minute fields of today's calendar are overwritten. DIFF_FORMAT shows
        // no other field.
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        Date timeToChange=cal.getTime();

        hours = (int) (millisTotal / (1000 * 60 * 60));
        minutes = (int) ((millisTotal / (1000*60)) - (hours*60));

        cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        Date lengthOfDay=cal.getTime();

        // These always log today's sunrise and sunset, even when the night span came from
        // yesterday or tomorrow.
        Log.d("d2d","sunrise: "+TIME_FORMAT.format(sunRise));
        Log.d("d2d","sunset: "+TIME_FORMAT.format(sunSet));
        Log.d("d2d","length: "+DIFF_FORMAT.format(lengthOfDay));
        Log.d("d2d","remaining: "+DIFF_FORMAT.format(timeToChange));

        // 1 while the sun is up, 0 otherwise
        return  isday?1:0;
        
    }

}
