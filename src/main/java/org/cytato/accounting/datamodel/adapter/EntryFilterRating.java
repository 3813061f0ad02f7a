/*
 * Pairs a string entry with a double, and JAXB fills both fields directly.
 */
package org.cytato.accounting.datamodel.adapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A value of a report's dimension with its weight.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EntryFilterRating {

	private String entry;
	private double value;

	/**
	 * The package-private no-argument constructor lets JAXB instantiate before setting fields;
	 * until then the value defaults to 0.0.
	 */
	EntryFilterRating() {
	}

	public EntryFilterRating(String entry, double value) {
		this.entry = entry;
		this.value = value;
	}

	public String getEntry() {
		return entry;
	}

	public double getValue() {
		return value;
	}
}
