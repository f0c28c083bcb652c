package com.talrator.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TelecomSplash extends Activity{
    /**
     * Static, so the flag is shared by all instances. It keeps the opening screen from being
     * started twice.
     */
    private static boolean isNextStarted = false;
    private final Handler handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)  {
      super.onCreate(savedInstanceState);

      // Reset on every create, so a new splash can launch the next screen again.
      isNextStarted = false;

      // Create image programmatically as there is no xml format needed with that.
      ImageView myImage = new ImageView(this);
      // getIdentifier returns 0 when no drawable of that name exists.
      int resourceId = getResources().getIdentifier("e_game_logo", "drawable", getPackageName());
      myImage.setImageResource(resourceId);

      // Layout parameters for the image
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
      // Center myImage to view
      params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

      // Margins are given in pixels, so convert from dp
      int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Consts.SPLASH_IMAGE_MARGIN_DP, this.getResources().getDisplayMetrics());
      params.setMargins(margin, margin, margin, margin);
      myImage.setLayoutParams(params);

      // Create background filler to view
      RelativeLayout myLayout = new RelativeLayout(this);
      // Constraint to whole screen
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.MATCH_PARENT);
      myLayout.setLayoutParams(layoutParams);

      // White background
      myLayout.setBackgroundColor(Color.WHITE);

      // Add myImage to view
      myLayout.addView(myImage);

      // Set view page    
      setContentView(myLayout);

      // Open the opening screen after the splash timeout
      handler.postDelayed(new Runnable() {
          public void run() {
              Log.i("MySDK Common Java", "Telecom Splash Screen time is over. Moving to " + Consts.Operators.None.getOpeningScreen());
              try {
                  // Settings are saved only when JSON was actually read.
                  if(Settings.Instance.isJsonRead()){
                    Log.i("MySDK Common Java", "JSON data is received and in use. Going to save settings to phone.");
                     // Save settings that are possible loaded from server to phone.
                    Settings.Instance.saveToPhone(TelecomSplash.this);
                  }

                  // The opening screen is named by a class name string. A missing class throws
                  // ClassNotFoundException, which is caught below.
                  final Intent i = new Intent(TelecomSplash.this, Class.forName(Consts.Operators.None.getOpeningScreen()));
                  
                  if(isNextStarted == false) {
                      isNextStarted = true;
                      startActivity(i);
                  }
              } catch (Exception ex) {
                  Log.e("MySDK Common Java", "Problems launching Game Activity.");
                  ExceptionHandler.HandleException(TelecomSplash.class.getName(), "onCreate", ex, true);
              }
              // Close this activity
              finish();
              // 0,0 turns off the exit animation.
              overridePendingTransition(0,0);
          }
      }, Settings.Instance.getSplashTimeOut());

    }

    @Override
    protected void onDestroy() {
      // Drops the pending runnable, so it cannot fire after this activity is destroyed.
      handler.removeCallbacksAndMessages(null);
      super.onDestroy();
    }
}
