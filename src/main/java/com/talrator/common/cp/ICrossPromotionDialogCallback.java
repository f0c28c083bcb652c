package com.talrator.common.cp;

/**
 * Callback of the cross-promotion dialog.
 */
public interface ICrossPromotionDialogCallback {

	void onOK();

	void onCancel();

	/**
	 * onOK and onCancel carry no data; only onError gets a code.
	 */
	void onError(int code);
}
