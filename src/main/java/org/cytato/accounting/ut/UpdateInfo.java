/*
 * Pairs a resource type name with a last-update time, and JAXB binds both fields directly.
 */
package org.cytato.accounting.ut;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * When the Usage Tracker last received a record of a resource type.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateInfo {

	private String resourceType;
	private Date lastUpdate;

	/**
	 * Package-private no-argument constructor for JAXB, which then fills the fields itself.
	 */
	UpdateInfo() {
	}

	public UpdateInfo(String resourceType, Date lastUpdate) {
		this.resourceType = resourceType;
		this.lastUpdate = lastUpdate;
	}

	public String getResourceType() {
		return resourceType;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}
}
