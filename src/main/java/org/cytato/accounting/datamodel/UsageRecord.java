/*
 * Minimal contract of a usage record: exposing its string identifier.
 */
package org.cytato.accounting.datamodel;

public interface UsageRecord {

	public String getId();
}
