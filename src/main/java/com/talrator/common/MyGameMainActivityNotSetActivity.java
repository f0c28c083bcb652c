/*
 * Shows a fallback screen whose text tells the integrator to name their own main Activity in the
 * manifest meta-data. The view is built entirely in code: centred white-on-black text with a 10 dp
 * margin on a full-screen RelativeLayout. It has no other behaviour.
 */
package com.talrator.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyGameMainActivityNotSetActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    float margin = 10.0F;
				
		TextView myText = new TextView(this); 
		String theText = "This is TalraTor default Activity.\r\n\r\n";
		theText += "If you see this, please set your own Main Activity.\r\n\r\n";
		theText += "AndroidManifest.xml --> meta-data 'com_talrator_mysdk_settings' add 'game_activity=full-path-to-main-activity'";
		myText.setText(theText);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		// convert 10 dip into its equivalent px
		final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getResources().getDisplayMetrics()); 
		// 10 dp becomes 10 × screen density pixels, truncated to an int; at density 1.5 that is 15
		// px on each side.
		p.setMargins(px,px,px,px);
		myText.setLayoutParams(p);	
	
		RelativeLayout myLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		myLayout.setLayoutParams(rlp);	
		myLayout.setBackgroundColor(Color.BLACK);
		myLayout.addView(myText);

		setContentView(myLayout);	
	}
}
