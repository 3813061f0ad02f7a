/*
 * JAXB root element naming a user; the no-argument constructor serves unmarshalling.
 */
package org.cytato.accounting.datamodel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class User extends NamedElement {

	User() {
	}

	public User(String name) {
		super(name);
	}
}
