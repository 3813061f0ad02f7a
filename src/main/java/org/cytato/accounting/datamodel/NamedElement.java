package org.cytato.accounting.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A tracked value of the Usage Tracker's metadata, known by its name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class NamedElement {

	private String name;

	protected NamedElement() {
	}

	protected NamedElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
