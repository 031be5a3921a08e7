/*
 * Runs ticker downloads on a background thread and reports them to the app through broadcast
 * Intents. newFeeds and olderFeeds both register the service with Ticker, pass the static username
 * and password, and call Ticker.getFticker with true or false. A non-null result is wrapped in a
 * div and broadcast as payload; a null result or any Throwable is broadcast as the
 * connection-error status instead. A call made while the previous worker is still alive does
 * nothing. Bound clients reach the instance through LocalBinder.
 */
package it.seldevan.fticker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import it.seldevan.fticker.client.Ticker;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Local service that downloads the ticker feed on a worker thread and
 * broadcasts the result or the current status.
 */
public class FTickerService extends Service {
	
	/**
	 * Status codes travel as decimal strings under INTENT_EXTRA_FTICKER_STATUS via
	 * prepareIntent(int); for example FTICKER_STATUS_CONNECTION_ERROR arrives as "9".
	 */
	public static final int FTICKER_STATUS_START = 0;
	public static final int FTICKER_STATUS_COOKIE_NOT_SET = 1;
	public static final int FTICKER_STATUS_COOKIE_SET = 2;
	public static final int FTICKER_STATUS_LOGGING = 3;
	public static final int FTICKER_STATUS_LOGGED = 4;
	public static final int FTICKER_STATUS_LOGGED_KO = 5;
	public static final int FTICKER_STATUS_ANALYZING_PROFILE = 6;
	public static final int FTICKER_STATUS_DOWNLOADING_STREAM = 7;
	public static final int FTICKER_STATUS_STREAM_DOWNLOADED = 8;
	public static final int FTICKER_STATUS_CONNECTION_ERROR = 9;
	public static final int FTICKER_STATUS_LOGGING_TOO_OFTEN = 10;
  
	private static Handler updateHandler;
  
 /**
  * Action shared by every broadcast this service builds; receivers filter on it.
  */
 public static  String INTENT_ACTION_FTICKER = "it.example.fticker.updateData";
  public static String KEY_FTICKER_USERNAME = "it.example.fticker.username";
  public static String KEY_FTICKER_PASSWORD = "it.example.fticker.password";
  public static String INTENT_EXTRA_FTICKER_PAYLOAD = "it.example.fticker.payload";
  public static String INTENT_EXTRA_FTICKER_STATUS = "it.example.fticker.status";
  public static String INTENT_EXTRA_FTICKER_NEWFEEDS = "it.example.fticker.newfeeds";
  public static String KEY_FTICKER_MILLISECONDS = "it.example.fticker.refresh";
  public static String KEY_FTICKER_EXTRA_NETWORK = "it.example.fticker.network";
  /**
   * statusNetwork starts at STATUS_NETWORK_OFF, and its current value is copied into every
   * broadcast under KEY_FTICKER_EXTRA_NETWORK.
   */
  public static final int STATUS_NETWORK_OFF = 0;
  public static final int STATUS_NETWORK_CONNECTING = 1;
  public static final int STATUS_NETWORK_CONNECTED = 2;
  private static int statusNetwork = STATUS_NETWORK_OFF;
  
  /**
   * Static credentials read by each worker when it starts; if nothing has set them, the empty
   * strings are passed to Ticker.setCredentials.
   */
  public static String username = "";
  public static  String password = "";
  private static long refreshTimeout = 30000;
  
  private int updateInterval = 20000;
    
     private Runnable pinger; 
     
     private Thread worker;
  
  public void newFeeds() {
	  // Ticker receives this instance on every call, even when no new worker is started.
	  Ticker.setService(this);
	  // While the previous worker is alive the request is dropped rather than queued, so no
	  // broadcast is made for this call.
	  if((worker != null) && (worker.isAlive())) {
	  } else {
		  worker = new Thread() {
			  public void run() {
				try {
					Ticker.setCredentials(username, password);
					
					     // The same flag is also sent as the newfeeds extra, so receivers can tell
					     // which kind of fetch produced the payload.
					     String data = Ticker.getFticker(true);
					     if(data != null) {
					    	 // Only non-null results are wrapped, so every payload broadcast from
					    	 // here starts with the fbFeedTicker div.
					    	 data = "<div class=\"fbFeedTicker\">" + data + "</div>";
					    	 sendBroadcast(prepareIntent(data, true));
					     } else {
					    	 //connection error
					    	 sendBroadcast(prepareIntent(FTICKER_STATUS_CONNECTION_ERROR));
					     }
				        
			      } catch (Throwable t) {
			        // Any Throwable, errors included, ends here; Ticker.resetClient runs before
			        // the error broadcast, so the next fetch starts with a reset client.
			        t.printStackTrace();
			        Ticker.resetClient();
			        Log.e("EXAMPLE","Test non ok - connessione interrotta");
			        sendBroadcast(prepareIntent(FTICKER_STATUS_CONNECTION_ERROR));
			      }
			  }
		  };
		  worker.start();
	  }
  }
  
  /**
   * Same flow as newFeeds, but passes false to getFticker and to the newfeeds extra.
   */
  public void olderFeeds() {
	  
	  Ticker.setService(this);
	  if((worker != null) && (worker.isAlive())) {
	  } else {
		  worker = new Thread() {
			  public void run() {
				try {
					Ticker.setCredentials(username, password);
					
					     String data = Ticker.getFticker(false);
					     if(data != null) {
					    	 data = "<div class=\"fbFeedTicker\">" + data + "</div>";
					    	 sendBroadcast(prepareIntent(data, false));
					     } else {
					    	 //connection error
					    	 sendBroadcast(prepareIntent(FTICKER_STATUS_CONNECTION_ERROR));
					     }
				        
			      } catch (Throwable t) {
			        t.printStackTrace();
			        Ticker.resetClient();
			        Log.e("EXAMPLE","Test non ok - connessione interrotta");
			        sendBroadcast(prepareIntent(FTICKER_STATUS_CONNECTION_ERROR));
			      }
			  }
		  };
		  worker.start();
	  }
	  
  }
  
  
  public void notifyStatus(int status) {
	  sendBroadcast(prepareIntent(status));  
  }
  
  
  /**
   * Synchronized on the service, so the two overloads build intents one at a time across worker
   * threads; setPackage limits delivery to this app's package.
   */
  public synchronized Intent prepareIntent(String data,boolean newfeeds ) {
	  Intent i = new Intent();
	  i.setAction(INTENT_ACTION_FTICKER);
	  i.putExtra(KEY_FTICKER_EXTRA_NETWORK, statusNetwork);
	  i.setPackage(getPackageName());
	  i.putExtra(INTENT_EXTRA_FTICKER_PAYLOAD, data);
	  i.putExtra(INTENT_EXTRA_FTICKER_NEWFEEDS, newfeeds);
	  if(BuildConfig.DEBUG) {
		  Log.e("EXAMPLE","Preparing intent to send");
	  }
	  return i;
  }
  
  /**
   * Status intents carry no payload extra; the int is stored as a string, so 9 becomes "9".
   */
  public synchronized Intent prepareIntent(int status) {
	  Intent i = new Intent();
	  i.setAction(INTENT_ACTION_FTICKER);
	  i.putExtra(KEY_FTICKER_EXTRA_NETWORK, statusNetwork);
	  i.setPackage(getPackageName());
	  i.putExtra(INTENT_EXTRA_FTICKER_STATUS, ""+status);
	  if(BuildConfig.DEBUG) {
		  Log.e("EXAMPLE","Preparing intent to send");
	  }
	  return i;
  }
 
  
  @Override
  public void onCreate() {
    
	  // Static handler that only forwards messages to the default handling.
	  updateHandler = new Handler() {
	        public void handleMessage(Message message) {
	            super.handleMessage(message);
	        }
	  };
	  
	  // First broadcast after creation carries a null payload with newfeeds true.
	  sendBroadcast(prepareIntent(null,true));
	}
  
  /**
   * Reads the stream one byte at a time and appends each byte as one char; result is assigned only
   * after the loop ends, so any exception returns "", and close failures are ignored.
   */
  private String getResponse(HttpURLConnection conn) {

		InputStream is = null;
		String result = "";
		try {
			is = conn.getInputStream();
			// Read the response 
			StringBuffer sb = new StringBuffer();
			int ch = '0';
			while (true) {
				ch = is.read();
				if (ch == -1)
					break;
				sb.append((char) ch);
			}
			result = sb.toString();
		} catch (Exception e) {
			Log.e("example", "biffed it getting HTTPResponse");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
		return result;
	}

  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
      Log.i("LocalService", "Received start id " + startId + ": " + intent);
      // START_STICKY asks the system to recreate the service after it is killed; the start intent
      // is only logged.
      return START_STICKY;
  }
  
  @Override
  public void onDestroy() {
	  super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
      // Every bind returns the same LocalBinder instance.
      return mBinder;
  }

  /**
   * Binder giving local clients access to the service instance.
   */
  public class LocalBinder extends Binder {
	  /**
	   * Returns the outer service so bound clients can call newFeeds, olderFeeds and notifyStatus
	   * directly.
	   */
	  public FTickerService getService() {
          return FTickerService.this;
      }
  }

  private NotificationManager mNM;

  // Identifier of the notification.
  private int NOTIFICATION = 10000;

  /**
   * Show a notification for the service.
   */
  private void showNotification() {
      // Builds a notification that opens Streamer when selected and posts it under the
      // NOTIFICATION id through mNM.
      CharSequence text = getText(R.string.app_name);

      // Set the icon, scrolling text and timestamp
      Notification notification = new Notification(R.drawable.ic_launcher, text,
              System.currentTimeMillis());

      // The PendingIntent to launch our activity if the user selects this notification
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
              new Intent(this, Streamer.class), 0);

      // Set the info for the views that show in the notification panel.
      notification.setLatestEventInfo(this, getText(R.string.app_name),
                     text, contentIntent);

      // Send the notification.
      mNM.notify(NOTIFICATION, notification);
  }

  // This is the object that receives interactions from clients.
  private final IBinder mBinder = new LocalBinder();
  
  /**
   * Gives callers the service's AssetManager through getAssets.
   */
  public AssetManager getAssetManager() {
	  return getAssets();
  }

}
