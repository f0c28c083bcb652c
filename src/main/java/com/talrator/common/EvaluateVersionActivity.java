/*
 * Shows a full-screen black notice for an evaluation build. After ten seconds it either launches
 * the next screen or, if the evaluation has expired, replaces the notice text and sends the user
 * to the home screen. onCreate stores the TextView and context in static fields that the static
 * quitApp later reads, so quitApp works only after onCreate has run. A static flag stops the
 * delayed launch from starting the next Activity twice.
 */
package com.talrator.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EvaluateVersionActivity extends Activity {
	private static TextView myText;
	private static boolean isNextStarted = false;
	private static Context mContext;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The flag is static and outlives earlier instances, so it is reset here to let this
	    // instance launch the next screen.
	    EvaluateVersionActivity.isNextStarted = false;
	    final EvaluateVersionActivity me = this;	
	    mContext = this;
	    // The delay is in milliseconds and the message divides it by 1000, so 10000 shows as 10
	    // seconds.
	    int time = 10000;
	    float margin = 10.0F;		
		myText = new TextView(this); 
		String theText = "This is Evaluate version of the game.\r\n\r\n";
		theText += "IT IS FORBIDDEN TO PUBLISH THIS VERSION!\r\n\r\n";
		theText += "Do not share this apk!\r\n\r\n";
		theText += "Final version of game will not have this screen.\r\n\r\n";
		theText += "Game will start in "+ (time/1000) +" seconds.";
		myText.setText(theText);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// -1 is the value of RelativeLayout.TRUE, which turns centring on.
		p.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		
		// convert 10 dip into its equivalent px
		final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getResources().getDisplayMetrics()); 
		p.setMargins(px,px,px,px);
		myText.setLayoutParams(p);	

		RelativeLayout myLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		myLayout.setLayoutParams(rlp);	
		myLayout.setBackgroundColor(Color.BLACK);
		myLayout.addView(myText);

		setContentView(myLayout);	

		new Handler().postDelayed(new Runnable() {
			public void run() {
				Log.i("TalraTor","Evaluate Screen time is over. Launching the game game."); 
				Intent next = null;				
				try {
					if (Settings.Instance.isEvaluationExpired()) {
						Log.i("MySDK Common Java", "This app can no longer be evaluated.");
						// On expiry the method returns before finish(), so this Activity stays
						// visible with the expiry text until quitApp's own timer sends the user
						// home.
						quitApp();
						return;
					}
					else {
						Log.i("MySDK Common Java", "This app can be evaluated.");
					    // An operator-specific opening screen is used only when showing it is
					    // enabled and the operator is not None; otherwise the None operator's
					    // screen is used.
					    if(Settings.Instance.showOpeningScreen() && !Consts.Operators.None.equals(Settings.Instance.getOperator())) {
					    	Log.i("MySDK Common Java", "Moving from MyStartActivity to " + Settings.Instance.getOperator().getOpeningScreen());
					    	Log.i("MySDK Common Java", "Operators.None: " + Consts.Operators.None.toString() + " Current: " + Settings.Instance.getOperator().toString());
					    	Log.i("MySDK Common Java", "Screens start up: " + Settings.Instance.showOpeningScreen());
					    	next = new Intent(me, Class.forName(Settings.Instance.getOperator().getOpeningScreen()));
					    }
					    else {
					    	Log.i("MySDK Common Java", "Moving from MyStartActivity to MySplashScreen");
							next = new Intent(me,Class.forName(Consts.Operators.None.getOpeningScreen()));
					    }

						// Start next task phase
						if (!EvaluateVersionActivity.isNextStarted) {
							EvaluateVersionActivity.isNextStarted = true;						
							me.startActivity(next);			
						}
					}
	    		}
	    		catch (Exception ex) {
	    			ExceptionHandler.HandleException(EvaluateVersionActivity.class.getName(),"onCreate",ex,true);
	    		}
				// This runs after a launch or a caught exception, so the notice closes either way;
				// overridePendingTransition(0, 0) suppresses the transition animation.
				me.finish();
				me.overridePendingTransition(0, 0);
			}
		}, time);

	}

	/**
	 * Waits 5 seconds (5 * 1000 ms), then starts the launcher home intent through the stored
	 * context, which leaves the app in the background.
	 */
	public static void quitApp()
	{
		String timeStr;
		int seconds = 5;
		int time = seconds*1000;
		timeStr = Integer.toString(seconds);
		
		String theText = "Evaluation time expired.\r\n\r\n";
		theText += "Quitting in " + timeStr + " seconds.\r\n\r\n\r\n\r\n";
		theText += "Contact Finland-office if you need to test this game.\r\n\r\n";
		
		myText.setText(theText);
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				
		        Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_HOME);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	mContext.startActivity(intent);				
			}
		}, time);		
	}
	

}
