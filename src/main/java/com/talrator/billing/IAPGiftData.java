package com.talrator.billing;

import android.os.SystemClock;

public class IAPGiftData {

	private String amount;
	private String gift_text;
	private boolean enabled;
	private boolean giftDialogShown;

	/**
	 * remaining_time is a second count as received from JSON. end_time is an absolute second value
	 * on the elapsedRealtime clock, which restarts at boot.
	 */
	private String remaining_time;
	private String end_time;

	
	/*Get/Set-methods for the serializable object*/
	
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	
	/*Get/Set-methods for the API*/
	
	public String getGiftAmount() {
		// These API accessors share their fields with the serializable ones above.
		return amount;
	}

	public void setGiftAmount(String amount) {
		this.amount = amount;
	}

	public Boolean isGiftEnabled() {
		return enabled;
	}

	public void setGiftEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
	
	public Boolean isGiftDialogShown() {
		return giftDialogShown;
	}

	public void setGiftDialogShown(Boolean giftDialogShown) {
		this.giftDialogShown = giftDialogShown;
	}
	
	/**
	 * Get time left from JSON received 'remaining_time'
	 * 
	 * @return long
	 */
	public long getJsonReceivedRemainingTime() {
		long timeLeft = 0;
		try{
			// A null or unparsable value yields 0.
			timeLeft = Long.parseLong(remaining_time);
		}catch(NumberFormatException e){
			e.printStackTrace(); 
		}
		return timeLeft;
	}

	/**
	 * Get time left for IAP gift
	 * 
	 * 	@return long
	 */
	public long getRemainingTime() {
		long timeLeft = 0;
		try{
			// A missing end_time counts as 0, which gives a negative result. Once the end time has
			// passed the result is also negative. For example, end 1000 at 900 s of uptime gives
			// 100.
			long endTime_long = Long.parseLong((end_time == null) ? "0" : end_time);
			timeLeft = endTime_long - ((SystemClock.elapsedRealtime() / 1000));
		}catch(NumberFormatException e){
			e.printStackTrace(); 
		}
		return timeLeft;
	}
	
	/**
	 * Set new remaining time, stored as an end time in seconds of elapsed realtime.
	 * 
	 * @param remaining_time
	 */
	public void setRemainingTime(Long remaining_time) {
		try{
			// For example, 500000 ms of uptime plus 60 stores "560".
			this.end_time = "" + ((SystemClock.elapsedRealtime() / 1000) + remaining_time);
		}catch(NumberFormatException e){
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Get endTime for IAP gift
	 * 
	 * @return String endTime
	 */
	public String getEndTime() {
		return end_time;
	}
	
	/**
	 * Set end time for IAP gift
	 * 
	 * @param endTime
	 */
	public void setEndTime(String endTime) {
		this.end_time = endTime;
	}

	/**
	 * Get IAP gift text.
	 * 
	 * @return String gift text
	 */
	public String getGiftText() {
		return gift_text;
	}
	
	/**
	 * Set new IAP gift text.
	 * 
	 * @param giftText
	 */
	public void setGiftText(String giftText) {
		this.gift_text = giftText;
	}
	
	@Override
	public String toString() {
		return "Amount: " + amount + ", Enabled: " + Boolean.toString(enabled);
	}
}
