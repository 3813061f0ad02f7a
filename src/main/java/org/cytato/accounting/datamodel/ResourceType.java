/*
 * Resource type name held as a named metadata element and JAXB root.
 */
package org.cytato.accounting.datamodel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResourceType extends NamedElement {

	ResourceType() {
	}

	public ResourceType(String name) {
		super(name);
	}
}
