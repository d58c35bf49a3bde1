/*
 * Reports connectivity as a NetStatus: isOnline asks ConnectivityManager for an active network,
 * and checkNet then tries a connection to the weather host with a five-second connect timeout.
 * Both read the static ctx, so it must be set before either is called, or isOnline throws a
 * NullPointerException.
 */
package factory.widgets.FlipClockAhManRED;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//检查设备网络连接以及能否连接至天气服务器
public class NetChecker
{  
    /**
     * The app's context, set by CountdownService when it starts.
     */
    static Context ctx; 

	public  enum NetStatus
    {
              NONET, //网络连接失败
              FAULTYURL,   //错误的URL
              NETOK, 
              CONN_MISSING //没有可用的网络连接
    }
	
	
    //检查当前网络是否可用
    public static boolean isOnline()
    {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
        return cm.getActiveNetworkInfo()!=null;
    }

    public static  NetStatus checkNet()
    {
              // With no active network, checkNet returns CONN_MISSING without making any request.
              if (!isOnline())
              {
                        return NetStatus.CONN_MISSING;
              }
              //进一步检查能否连接至服务器
              try
              {
                        URL url = new URL("http://weather.msn.com");
                        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                        urlc.setConnectTimeout(5000);
                        urlc.connect();
                        // Any HTTP response code yields NETOK; only a malformed URL or an I/O
                        // error, such as a connect timeout, gives another status.
                        int response = urlc.getResponseCode();
                        urlc.disconnect();
                        if (response == HttpURLConnection.HTTP_OK)
                        {
                                  return NetStatus.NETOK;
                        } else
                        {
                                  return NetStatus.NETOK;
                        }
              } catch(MalformedURLException e1)
              {
                        return NetStatus.FAULTYURL;
              } catch (IOException e)
              {
                        return NetStatus.NONET;
              }
    }
}
