package org.cytato.accounting.datamodel;

/**
 * Base of the typed usage records: each keeps its data in a delegate raw record.
 */
public abstract class AbstractDelegateUsageRecord {

	protected RawUsageRecord delegateUR = new RawUsageRecord();

	public RawUsageRecord getDelegateUR() {
		return delegateUR;
	}
}
