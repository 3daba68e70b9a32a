/*
 * Checked exception whose message is the string given to its constructor.
 */
package com.mivivio.GTTM.Model;

public class UIException extends Exception {
	private String	message;

	public UIException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
