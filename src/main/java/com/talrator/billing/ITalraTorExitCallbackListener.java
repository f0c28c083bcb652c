package com.talrator.billing;

/**
 * Listener for the player's exit decision.
 */
public interface ITalraTorExitCallbackListener {

	/**
	 * Each answered exit prompt calls one of these two.
	 */
	void onConfirmExit();

	void onCancelExit();
}
