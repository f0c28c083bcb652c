/*
 * Holds a context and a message so that a short toast can be queued as a Runnable and shown later,
 * for example on the UI thread.
 */
package com.talrator.services;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Context ctx;
    final String  message;

    ToastRunnable(final Context ctx, final String message) {
		super();
		this.ctx     = ctx;
		this.message = message;
	}

    public void run() {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }
}
