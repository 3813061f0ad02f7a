/*
 * Fixed resource types whose toString gives a lowercase hyphenated label, e.g. STORAGE_USAGE
 * prints "storage-usage".
 */
package org.cytato.accounting.datamodel;

public enum ResourceTypes {

	JOB("job"), TASK("task"), STORAGE_USAGE("storage-usage"), STORAGE_STATUS("storage-status");

	private String name;

	private ResourceTypes(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
