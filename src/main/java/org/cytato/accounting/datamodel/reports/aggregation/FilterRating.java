/*
 * Wraps a list of entry/weight pairs as an XML root element; the list starts empty.
 */
package org.cytato.accounting.datamodel.reports.aggregation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.cytato.accounting.datamodel.adapter.EntryFilterRating;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class FilterRating {

	private List<EntryFilterRating> rating = new ArrayList<EntryFilterRating>();

	/**
	 * Returns the live list, so callers fill it in place.
	 */
	public List<EntryFilterRating> getRating() {
		return rating;
	}
}
