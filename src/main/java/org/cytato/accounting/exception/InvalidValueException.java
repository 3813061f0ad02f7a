/*
 * Checked exception with only a message; the record's time setters throw it when refusing a value.
 */
package org.cytato.accounting.exception;

public class InvalidValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidValueException(String message) {
		super(message);
	}
}
