/*
 * Stand-in for the Thirdpresence video-ad SDK's VideoAd, which the game brings: its Listener and ErrorCode.
 */
package com.thirdpresence.adsdk.sdk;

public class VideoAd {

	public interface Listener {
		void onAdEvent(String event, String trackingEvent, String m3u8Url, String wbUrl);

		void onPlayerReady();

		void onError(ErrorCode errorCode, String message);
	}

	public enum ErrorCode {
		PLAYER_INIT_FAILED(1), NETWORK_FAILURE(2);

		private final int code;

		ErrorCode(int code) {
			this.code = code;
		}

		public int getErrorCode() {
			return code;
		}
	}
}
