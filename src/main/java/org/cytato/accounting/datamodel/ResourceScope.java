/*
 * Resource scope name held as a named metadata element and JAXB root.
 */
package org.cytato.accounting.datamodel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResourceScope extends NamedElement {

	ResourceScope() {
	}

	public ResourceScope(String name) {
		super(name);
	}
}
