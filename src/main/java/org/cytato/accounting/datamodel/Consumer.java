/*
 * Consumer name held as a named metadata element and JAXB root.
 */
package org.cytato.accounting.datamodel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Consumer extends NamedElement {

	Consumer() {
	}

	public Consumer(String name) {
		super(name);
	}
}
