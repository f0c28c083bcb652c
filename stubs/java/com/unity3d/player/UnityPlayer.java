/*
 * Stand-in for Unity's UnityPlayer, which the game's Unity engine brings.
 * It logs the message that it would hand to the Unity game object.
 */
package com.unity3d.player;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs here, whereas Unity calls the method on the game object.
		android.util.Log.i("UnityPlayer stand-in", "UnitySendMessage " + gameObject + "." + method + ": " + message);
	}
}
