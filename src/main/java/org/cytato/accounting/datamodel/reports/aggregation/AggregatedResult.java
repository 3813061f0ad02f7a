/*
 * Accumulates a double total for one string dimension value and one granule start time. The total
 * starts at 0.0 and changes only through add.
 */
package org.cytato.accounting.datamodel.reports.aggregation;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The aggregated value of a report for one value of its dimension in one time granule.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AggregatedResult {

	private String dimensionValue;
	private Date granuleStart;
	private double value;

	AggregatedResult() {
	}

	public AggregatedResult(String dimensionValue, Date granuleStart) {
		this.dimensionValue = dimensionValue;
		this.granuleStart = granuleStart;
	}

	public String getDimensionValue() {
		return dimensionValue;
	}

	public double getValue() {
		return value;
	}

	/**
	 * Adds to the running total rather than replacing it, e.g. add(2.5) then add(1.5) leaves 4.0;
	 * negative amounts lower it.
	 */
	public void add(double value) {
		this.value += value;
	}

	@Override
	public String toString() {
		return "AggregatedResult [dimensionValue=" + dimensionValue + ", granuleStart=" + granuleStart + ", value="
				+ value + "]";
	}
}
