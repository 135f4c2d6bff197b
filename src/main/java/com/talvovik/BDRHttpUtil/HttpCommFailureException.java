/*
 * Checked exception for HTTP failures with an optional numeric code; -1 means no code, as when
 * wrapping another exception, and toString then leaves the code out.
 */
package com.talvovik.BDRHttpUtil;

public class HttpCommFailureException extends Exception
{
	private int failureCode = -1;
	
	public HttpCommFailureException(int failureCode, String message)
	{
		super(message);
		this.failureCode = failureCode;
	}

	public HttpCommFailureException(Exception ex) {
		super(ex);
	}

	/**
	 * Overridden toString to include failure code reason for the failure
	 */
	@Override
	public String toString() {
		if (failureCode != -1) {
			return super.toString() + " : " + failureCode;
		} else {
			return super.toString();
		}
	}
	
}
