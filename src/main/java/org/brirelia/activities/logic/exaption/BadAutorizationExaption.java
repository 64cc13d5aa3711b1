/*
 * Unchecked exception for a failed authorization, with or without a message.
 */
package org.brirelia.activities.logic.exaption;

public class BadAutorizationExaption extends RuntimeException{
	private static final long serialVersionUID = 1L;

	public BadAutorizationExaption() {
		super();
	}

	public BadAutorizationExaption(String error) {
		super(error);
	}

}
