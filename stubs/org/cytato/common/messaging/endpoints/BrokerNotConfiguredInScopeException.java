/*
 * Stand-in for the exception of the same name in the maker's messaging library, which can't be had:
 * thrown when no message broker is configured for a scope.
 */
package org.cytato.common.messaging.endpoints;

public class BrokerNotConfiguredInScopeException extends Exception {

	private static final long serialVersionUID = 1L;

	public BrokerNotConfiguredInScopeException(String message) {
		super(message);
	}
}
