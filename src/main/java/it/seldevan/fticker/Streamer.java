/*
 * Shows HTML fragments sent by FTickerService inside a pull-to-refresh web view, and reports the
 * service's progress in a status bar. onCreate registers a broadcast receiver, copies the
 * credentials from the launching intent into static fields of FTickerService and binds to it. The
 * binding callback asks for new feeds and shows the refresh spinner. The service answers by
 * broadcast: a payload goes to updateContent, which wraps it in a page with the bundled
 * stylesheet, while a status code updates the status text or sends the user back to Home. Static
 * fields expose the current instance, its web view and the cached stylesheet.
 */
package it.seldevan.fticker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import it.seldevan.fticker.client.Ticker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Streamer extends Activity {

	/**
	 * Last created instance; the receiver and updateContent find the web view through it.
	 */
	public static Streamer streamer = null;
	public static WebView webView = null;
	/**
	 * Read from assets on the first update and reused by every later page, even by later
	 * instances, because it is static.
	 */
	public static StringBuffer stylecss = null;
	public static AssetManager assetManager;

	private FTickerService mFtickerService;

	/**
	 * Set as soon as a bind is requested and cleared on unbind. It keeps onDestroy from unbinding
	 * when onCreate took the redirect path and never bound.
	 */
	private boolean mIsBound = false;
	/**
	 * Registered without a handler, so it runs on the main thread and may touch views directly.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("SELDEVAN", "Received Intent:" + intent.getAction());
			// A payload extra carries page content; without one, the status extra carries a
			// numeric code as a string.
			if (intent.getAction().equals(FTickerService.INTENT_ACTION_FTICKER)) {
				String result = intent.getExtras().getString(FTickerService.INTENT_EXTRA_FTICKER_PAYLOAD);
				if (result != null) {
					// When false, updateContent keeps the current scroll position instead of
					// jumping to the top.
					boolean newfeeds = intent.getExtras().getBoolean(FTickerService.INTENT_EXTRA_FTICKER_NEWFEEDS);
					updateContent(result,newfeeds);
				} else {
					PullToRefreshWebView scroller = (PullToRefreshWebView) (streamer.findViewById(R.id.webView1));
					String status = intent.getExtras().getString(FTickerService.INTENT_EXTRA_FTICKER_STATUS);
					TextView statusText = (TextView) findViewById(R.id.statusBarText);
					try {

						// A missing or non-numeric status makes parseInt throw, and the empty
						// catch below leaves the screen unchanged. Codes that match no case also
						// change nothing.
						int statuscode = Integer.parseInt(status);
						switch (statuscode) {
						case FTickerService.FTICKER_STATUS_START:
							statusText.setText(getResources().getText(R.string.connecting_to_facebook));
							break;
						case FTickerService.FTICKER_STATUS_COOKIE_NOT_SET:
							statusText.setText(getResources().getText(R.string.creating_cookie));
							break;
						case FTickerService.FTICKER_STATUS_COOKIE_SET:
							statusText.setText(getResources().getText(R.string.cookie_set));
							break;
						case FTickerService.FTICKER_STATUS_LOGGING:
							statusText.setText(getResources().getText(R.string.logging_in));
							break;
						case FTickerService.FTICKER_STATUS_LOGGED:
							statusText.setText(getResources().getText(R.string.logged_to_profile));
							break;
						// Stops the spinner, clears Home.initialized and restarts Home with reauth
						// set to "true", then finishes so this screen is not left on the back
						// stack.
						case FTickerService.FTICKER_STATUS_LOGGED_KO:{
							Toast.makeText(Streamer.this, R.string.login_failed, Toast.LENGTH_LONG).show();
							statusText.setText(getResources().getText(R.string.login_failed));
							Intent myIntent = new Intent(Streamer.this, Home.class);
							Bundle myBundle = new Bundle();
							myBundle.putString("reauth", "true");
							Home.initialized = false;
							scroller.onRefreshComplete();
							myIntent.putExtras(myBundle);
							startActivity(myIntent);
							finish();
							break;
						}
						case FTickerService.FTICKER_STATUS_ANALYZING_PROFILE:
							statusText.setText(getResources().getText(R.string.analyzing_profile));
							break;
						case FTickerService.FTICKER_STATUS_DOWNLOADING_STREAM:
							statusText.setText(getResources().getText(R.string.downloading_realtime_stream));
							break;
						case FTickerService.FTICKER_STATUS_STREAM_DOWNLOADED:
							statusText.setText(getResources().getText(R.string.realtime_stream_displayed));
							break;
						// Unlike the login cases, the screen stays open and only the refresh
						// animation ends, so the user can pull again.
						case FTickerService.FTICKER_STATUS_CONNECTION_ERROR:
							Toast.makeText(Streamer.this, R.string.connection_error, Toast.LENGTH_LONG).show();
							statusText.setText(getResources().getText(R.string.connection_error));
							scroller.onRefreshComplete();
							break;
						// Handled like a failed login: back to Home with reauth.
						case FTickerService.FTICKER_STATUS_LOGGING_TOO_OFTEN:{
							Toast.makeText(Streamer.this, R.string.login_too_often, Toast.LENGTH_LONG).show();
							statusText.setText(getResources().getText(R.string.login_too_often));
							Intent myIntent = new Intent(Streamer.this, Home.class);
							Bundle myBundle = new Bundle();
							myBundle.putString("reauth", "true");
							Home.initialized = false;
							scroller.onRefreshComplete();
							myIntent.putExtras(myBundle);
							startActivity(myIntent);
							finish();
							break;
						}
						}

					} catch (Throwable t) {}
				}
			}
			
		}
	};

	/**
	 * As soon as the service is available it requests the newest feeds and shows the refresh
	 * indicator; updateContent or an error status later clears it with onRefreshComplete.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mFtickerService = ((FTickerService.LocalBinder) service).getService();
			mFtickerService.newFeeds();
			PullToRefreshWebView pullToRefreshView = (PullToRefreshWebView) findViewById(R.id.webView1);
			if (pullToRefreshView != null) {
				pullToRefreshView.setRefreshing(true);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so the refresh listeners and onResume stop calling a service that is gone.
			mFtickerService = null;

		}

	};

	/**
	 * Rebuilds the whole page from res rather than appending to it. The head holds a script that
	 * scrolls to the saved offset, inline styles and the stylesheet; res and a closing body tag
	 * follow. Example: with newfeeds false and the view scrolled to 350, the page begins with
	 * window.scrollTo(0,350), so the reader stays in place; with newfeeds true it scrolls to 0.
	 */
	public void updateContent(String res,boolean newfeeds) {
		PullToRefreshWebView scroller = (PullToRefreshWebView) (streamer.findViewById(R.id.webView1));
		webView = scroller.getRefreshableView();
		int oldscroll = 0;
		if (!newfeeds)
			oldscroll = webView.getScrollY();
		webView.invokeZoomPicker();
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		// Needed for the scrollTo script in the generated head to run.
		webView.getSettings().setJavaScriptEnabled(true);
		
		// If style.css cannot be read, the IOException is only printed and stylecss keeps what was
		// read plus the width rule. Because it is then non-null, it is never read again.
		if (stylecss == null) {
			stylecss = new StringBuffer();
			BufferedReader br;
			try {
				br = new BufferedReader(new InputStreamReader(getAssets().open("style.css")));
				String tmp;
				while ((tmp = br.readLine()) != null) {
					stylecss.append(tmp).append("\n");
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Overrides any fixed width on the ticker container so it fits the screen.
			stylecss.append("\n.fbFeedTicker{ width: auto !important; }\n");
		}
		String style = "<!DOCTYPE html><html lang=\"it\" id=\"facebook\" class=\"no_js\">" +
						"<head><script type=\"text/javascript\"> window.scrollTo(0," + oldscroll + ");</script>" +
						"<style type=\"text/css\">.-cx-PRIVATE-uiImageBlockDeprecated__image{ float:right;} .clearfix{ clear:both } " + stylecss + "</style>" +
						"</head><body>";
		webView.loadDataWithBaseURL("", style + res + "</body>", "text/html", "utf-8", "");
		
		// Ends the refresh animation started by a pull, the bind callback or onResume.
		scroller.onRefreshComplete();
	}
	
	/**
	 * Both branches of onCreate register the receiver, so unregistering here always matches.
	 * Unbinding is skipped when no bind happened.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		doUnbindService();
	}
	
	private void doBindService() {
	    // BIND_AUTO_CREATE starts the service if needed. mIsBound is set right after the request,
	    // before onServiceConnected runs.
	    bindService(new Intent(this, FTickerService.class), 
	            mConnection, Context.BIND_AUTO_CREATE);
	    mIsBound = true;
	}

	private void doUnbindService() {
	    if (mIsBound) {
	        unbindService(mConnection);
	        mIsBound = false;
	    }
	}
	
	/**
	 * Registers the receiver before checking the intent, so it is registered whichever branch
	 * runs. Without a username extra, Home is started and this activity finishes before any layout
	 * is set. The connection callback arrives later on the main thread, so the credentials stored
	 * just after doBindService are in place when it calls newFeeds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		streamer = this;
		assetManager = getAssets();
		registerReceiver(mReceiver, new IntentFilter(FTickerService.INTENT_ACTION_FTICKER));
		if ((getIntent().getExtras() != null && getIntent().getExtras().get("username") != null)) {
			doBindService();
			FTickerService.username = getIntent().getExtras().getString("username");
			FTickerService.password = getIntent().getExtras().getString("password");
			// Must come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.streamer);
			PullToRefreshWebView pullToRefreshView = (PullToRefreshWebView) findViewById(R.id.webView1);
			// Pull down asks for the newest feeds and pull up for older ones; both do nothing
			// until the service is bound.
			pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
					// Before the service is bound, the download that binding starts ends this pull.
					if (mFtickerService != null)
						mFtickerService.newFeeds();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
					if (mFtickerService != null)
						mFtickerService.olderFeeds();
				}

			});
			pullToRefreshView.demo();
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

		} else {
			Intent myIntent = new Intent(Streamer.this, Home.class);
			startActivity(myIntent);
			finish();
			return;
		}
		// Reached only on the branch that set the layout, since the other returns; the title view
		// exists only after setContentView.
		Typeface font = Typeface.createFromAsset(getAssets(),"sneabc.ttf");
		TextView title = (TextView) findViewById(R.id.textView1);
		// Applies the font to the title
		title.setTypeface(font);
	}

	/**
	 * Consumes the back key without calling super, so Activity's default back handling on key-up
	 * does not run; other keys report unhandled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return (keyCode == KeyEvent.KEYCODE_BACK);
	}

	/**
	 * On first start mFtickerService is still null here, so the bind callback makes the request
	 * instead; later resumes refresh directly.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Toast.makeText(this, R.string.pulltoupdate, Toast.LENGTH_LONG).show();
		if (mIsBound && mFtickerService != null) {
			mFtickerService.newFeeds();
			PullToRefreshWebView pullToRefreshView = (PullToRefreshWebView) findViewById(R.id.webView1);
			if (pullToRefreshView != null) {
				pullToRefreshView.setRefreshing(true);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_stream, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Resets the client held by Ticker, then returns to Home with reauth like a failed login.
		case R.id.logout:
			Ticker.resetClient();
			Intent myIntent = new Intent(Streamer.this, Home.class);
			Bundle myBundle = new Bundle();
			myBundle.putString("reauth", "true");
			Home.initialized = false;
			myIntent.putExtras(myBundle);
			startActivity(myIntent);
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	
}
