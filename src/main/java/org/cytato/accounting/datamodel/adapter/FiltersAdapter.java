/*
 * Converts between the map and a list of name/values records. marshal emits one Filter per map
 * entry, in the map's iteration order, and unmarshal rebuilds a HashMap from them.
 */
package org.cytato.accounting.datamodel.adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Carries a report's filters (name to accepted values), which JAXB can't bind, as a list of filters.
 */
public class FiltersAdapter extends XmlAdapter<FiltersAdapter.Filters, Map<String, List<String>>> {

	public static class Filters {
		public List<Filter> filter = new ArrayList<Filter>();
	}

	public static class Filter {
		public String name;
		public List<String> value;
	}

	@Override
	public Filters marshal(Map<String, List<String>> map) {
		Filters filters = new Filters();
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			Filter filter = new Filter();
			filter.name = entry.getKey();
			filter.value = entry.getValue();
			filters.filter.add(filter);
		}
		return filters;
	}

	@Override
	public Map<String, List<String>> unmarshal(Filters filters) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		// A name repeated in the input keeps only its last value list, since put replaces earlier
		// ones; e.g. two "user" filters give one entry.
		for (Filter filter : filters.filter)
			map.put(filter.name, filter.value);
		return map;
	}
}
