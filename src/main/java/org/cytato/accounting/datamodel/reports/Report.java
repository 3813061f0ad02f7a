/*
 * Holds the parameters of one report request as plain strings, a filters map from name to accepted
 * values, and a start and end period. JAXB binds it by fields and routes the filters map through
 * FiltersAdapter, since the map can't be bound directly. Every setter stores its value as given.
 */
package org.cytato.accounting.datamodel.reports;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.cytato.accounting.datamodel.adapter.FiltersAdapter;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Report {

	private String resourceType;
	private String reportType;
	private String reportProperty;
	private String aggregationGranule;
	private String dimension;
	/**
	 * Starts as an empty HashMap, so getFilters returns a usable map until setFilters replaces it,
	 * possibly with null.
	 */
	@XmlJavaTypeAdapter(FiltersAdapter.class)
	private Map<String, List<String>> filters = new HashMap<String, List<String>>();
	private Date startPeriod;
	private Date endPeriod;

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getReportProperty() {
		return reportProperty;
	}

	public void setReportProperty(String reportProperty) {
		this.reportProperty = reportProperty;
	}

	public String getAggregationGranule() {
		return aggregationGranule;
	}

	public void setAggregationGranule(String aggregationGranule) {
		this.aggregationGranule = aggregationGranule;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	/**
	 * Returns the live map, so callers may add or remove filters in place without calling
	 * setFilters.
	 */
	public Map<String, List<String>> getFilters() {
		return filters;
	}

	public void setFilters(Map<String, List<String>> filters) {
		this.filters = filters;
	}

	public Date getStartPeriod() {
		return startPeriod;
	}

	public void setStartPeriod(Date startPeriod) {
		this.startPeriod = startPeriod;
	}

	public Date getEndPeriod() {
		return endPeriod;
	}

	public void setEndPeriod(Date endPeriod) {
		this.endPeriod = endPeriod;
	}

	/**
	 * Lists every field and shows filters through the map's own toString, e.g. {user=[a, b]}.
	 */
	@Override
	public String toString() {
		return "Report [resourceType=" + resourceType + ", reportType=" + reportType + ", reportProperty="
				+ reportProperty + ", aggregationGranule=" + aggregationGranule + ", dimension=" + dimension
				+ ", filters=" + filters + ", startPeriod=" + startPeriod + ", endPeriod=" + endPeriod + "]";
	}
}
