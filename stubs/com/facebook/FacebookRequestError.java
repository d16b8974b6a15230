// Stand-in for Facebook SDK 3.x's request error: a code and a message.
package com.facebook;

public class FacebookRequestError {

	private final int errorCode;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "{errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
	}
}
