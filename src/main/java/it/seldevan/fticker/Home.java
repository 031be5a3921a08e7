/*
 * Login screen that hands credentials to Streamer and can skip itself. After the connect button
 * has been pressed once, the static initialized flag and credentials let later creations and
 * resumes of Home start Streamer straight away with the same credentials. A launching Intent whose
 * reauth extra is "true" clears the flag and stops the forward. Only the username is saved in
 * default shared preferences and restored into its field; the password stays in the static field
 * and the Streamer extras.
 */
package it.seldevan.fticker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Home extends Activity {
  
	 /**
	  * Static, so it outlives each Home instance; set by the connect button and cleared by a
	  * reauth "true" Intent.
	  */
	 public static boolean initialized = false;
   // Static like initialized, so that a new Home forwards with the credentials that were connected.
   private static String username = "";
   private static String password = "";
   // Set when onCreate forwards, so that the resume right after it does not start Streamer again.
   private boolean forwarded = false;
  
@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.home);
        
        boolean forward = true;
        
        
        //case 1: login error
        Bundle b = getIntent().getExtras();
        // Only a reauth extra equal to "true" blocks forwarding; missing extras or any other value
        // leave forward true.
        if(b != null) {
         String error = b.getString("reauth");
           if(error != null) {
             if(error.equals("true")) {
            	 forward = false;
            	 initialized = false; 
             }
           }
        }        
       
      // Starting Streamer does not finish Home, so the views below are still set up after a
      // forward.
      if (forward & initialized) {
        //do forward
        Intent intent = new Intent(this,
          Streamer.class);
        Bundle b1 = new Bundle();
        b1.putString("username", username);
        b1.putString("password", password);
        intent.putExtras(b1);
          startActivity(intent);
          // onResume runs right after onCreate, and this flag keeps it from starting Streamer a
          // second time.
          forwarded = true;
      }
      Typeface font = Typeface.createFromAsset(getAssets(), "sneabc.ttf");  

      
      TextView title = (TextView)findViewById(R.id.titleTicker);
      title.setTypeface(font);
        
        Button connectButton = (Button) findViewById(R.id.buttonConnect);
        connectButton.setTypeface(font);

        connectButton.setOnClickListener(new View.OnClickListener() {
          
          public void onClick(View v) {
             
            Intent intent = new Intent(Home.this,
              Streamer.class);
            Bundle b = new Bundle();
            
            EditText user = (EditText)findViewById(R.id.inputUsername);
            EditText pass = (EditText)findViewById(R.id.inputPassword);
            
            // Stored in the static fields before Streamer starts, so later forwards reuse these
            // values.
            username = user.getText().toString();
            password = pass.getText().toString();
            
            SharedPreferences.Editor editor = getPreferencesEditor();
            // Only the username is persisted; the password is never written to preferences.
            editor.putString(FTickerService.KEY_FTICKER_USERNAME, username);

            editor.commit();
            
            b.putString("username", username);
            b.putString("password", password);
                  
            intent.putExtras(b);
                   
            startActivity(intent);
            // Set after startActivity; from now on each new Home or resume forwards unless reauth
            // is "true".
            initialized = true;
          }
        });	
        
        // Overwrites the static username with the stored value, "" if none was saved, before it is
        // shown in the input field.
        retrieveFromPreferences();
        
        EditText user = (EditText)findViewById(R.id.inputUsername);
        user.setText(username);

    }

    
    @Override
    protected void onResume() {
    super.onResume();
    
    boolean forward = true;
    
    //case 1: login error
    Bundle b = getIntent().getExtras();
    if(b != null) {
     String error = b.getString("reauth");
       if(error != null) {
         if(error.equals("true")) {
        	 forward = false;
        	 initialized = false; 
         }
       }
    }        
   
  // Example: a forwarding onCreate sets forwarded, so this resume skips; the flag is then cleared,
  // so a later resume forwards again.
  if (forward & initialized & !forwarded) {
    //do forward
    Intent intent = new Intent(this,
      Streamer.class);
    Bundle b1 = new Bundle();
    b1.putString("username", username);
    b1.putString("password", password);
    intent.putExtras(b1);
      startActivity(intent);
  }
  // Cleared every time, so only the resume right after a forwarding onCreate is skipped.
  forwarded = false;
  }
    
    public synchronized void retrieveFromPreferences() {
      SharedPreferences mPrefs = getPreferences();
      
      
       username = mPrefs.getString(FTickerService.KEY_FTICKER_USERNAME, "");
       
         
    }
    
    public SharedPreferences getPreferences(){
      // Both reading and writing use the default shared preferences of the base context, so the
      // saved username is found again.
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
       return settings;
    }
    
    public SharedPreferences.Editor getPreferencesEditor(){
      SharedPreferences.Editor editor = getPreferences().edit();
      return editor;
    }

    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {


      case R.id.exit:
        
         // Exit clears only the password field before finishing; the static password and
         // initialized keep their values.
         EditText passwordInput = (EditText)findViewById(R.id.inputPassword);
         passwordInput.setText("");

        finish();
        
        return true;
      default:
        return super.onOptionsItemSelected(item);
      
    }
  }
}
