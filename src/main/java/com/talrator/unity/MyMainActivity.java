/*
 * Extends Unity's native player activity so that each lifecycle callback, each new intent and each
 * activity result is passed on to the static MyBilling hooks. Every override logs first, then
 * calls the superclass and then calls MyBilling, so billing sees each event after the player has
 * handled it.
 */
package com.talrator.unity;

import android.content.Intent;
import android.os.Bundle;

import com.talrator.billing.MyBilling;
import com.talrator.common.Log;
import com.unity3d.player.UnityPlayerNativeActivity;

public class MyMainActivity extends UnityPlayerNativeActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("MySDK Unity Java", "MyMainActivity OnCreate()");
		super.onCreate(savedInstanceState);
		
		MyBilling.onCreate(this); // billing
	}

	@Override
	protected void onDestroy()
	{
		Log.i("MySDK Unity Java", "MyMainActivity OnDestroy()");
		super.onDestroy();
		
		MyBilling.onDestroy(this); // billing
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Log.i("MySDK Unity Java", "MyMainActivity onNewIntent()");
		
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that later getIntent calls return this one rather than the
		// launch intent.
		setIntent(intent);
		MyBilling.onNewIntent(intent);
		
	}

	@Override
	protected void onPause()
	{
		Log.i("MySDK Unity Java", "MyMainActivity onPause()");
		super.onPause();
		
		MyBilling.onPause(this);

	}

	@Override
	protected void onRestart()
	{
		Log.i("MySDK Unity Java", "MyMainActivity onRestart()");
		super.onRestart();
		
		MyBilling.onRestart(this);

	}

	@Override
	protected void onResume()
	{
		Log.i("MySDK Unity Java", "MyMainActivity onResume()");
		super.onResume();
		
		MyBilling.onResume(this); // billing
	}

	@Override
	protected void onStart()
	{
		Log.i("MySDK Unity Java", "MyMainActivity onStart()");
		super.onStart();
		
		MyBilling.onStart(this); // billing
	}

	@Override
	protected void onStop()
	{
		Log.i("MySDK Unity Java", "MyMainActivity onStop()");
		super.onStop();
		
		MyBilling.onStop(this); // billing

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("MySDK Unity Java", "MyMainActivity onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results are passed on without checking the request code, so MyBilling receives the
		// result of any request this activity started.
		MyBilling.onActivityResult(requestCode, resultCode, data);
	}
}
