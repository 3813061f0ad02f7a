/*
 * Jersey client filter that stamps each outgoing request with a precomputed Authorization value
 * and, if one was given, a delegator header, then hands the request down the filter chain.
 */
package org.cytato.accounting.security.authn;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.ws.rs.core.HttpHeaders;

import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

/**
 * Sends HTTP Basic credentials, and the delegator's name when there is one, with every request.
 */
public class HTTPBasicAuthentication extends ClientFilter {

	public static final String DELEGATOR_HEADER = "X-Delegator";

	private String authorization;
	private String delegator;

	public HTTPBasicAuthentication(String username, String password) {
		this(username, password, null);
	}

	public HTTPBasicAuthentication(String username, String password, String delegator) {
		// Built once: Base64 of the UTF-8 bytes of "username:password", e.g. "u" and "p" give
		// "Basic dTpw".
		this.authorization = "Basic " + Base64.getEncoder()
				.encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		this.delegator = delegator;
	}

	@Override
	public ClientResponse handle(ClientRequest request) {
		// putSingle replaces any value already set, so these headers override ones the caller
		// supplied.
		request.getHeaders().putSingle(HttpHeaders.AUTHORIZATION, authorization);
		if (delegator != null)
			request.getHeaders().putSingle(DELEGATOR_HEADER, delegator);
		return getNext().handle(request);
	}
}
