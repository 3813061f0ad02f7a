/*
 * Holds one usage record as plain fields plus a free-form map of resource-specific string
 * properties. JAXB binds it through its fields, and it can be stored with Java serialization. Each
 * instance carries its own identifier from creation, and the start and end setters call a shared
 * interval check before storing.
 */
package org.cytato.accounting.datamodel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.cytato.accounting.exception.InvalidValueException;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RawUsageRecord implements UsageRecord, Serializable {

	/**
	 * Fixed version stamp for Java serialization; changing it makes records serialized earlier
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each new instance gets a fresh random UUID string; with no setter, only field-level binding
	 * (JAXB unmarshalling or Java deserialization) can replace it.
	 */
	private String id = UUID.randomUUID().toString();
	private String resourceType;
	private String consumerId;
	private String creatorId;
	private String resourceOwner;
	private String resourceScope;
	private Date startTime;
	private Date endTime;
	private Date createTime;
	/**
	 * Starts empty; a name absent from the map reads back as null, and setting an existing name
	 * replaces its value.
	 */
	private Map<String, String> resourceSpecificProperties = new HashMap<String, String>();

	public String getId() {
		return id;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getConsumerId() {
		return consumerId;
	}

	public void setConsumerId(String consumerId) {
		this.consumerId = consumerId;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getResourceOwner() {
		return resourceOwner;
	}

	public void setResourceOwner(String resourceOwner) {
		this.resourceOwner = resourceOwner;
	}

	public String getResourceScope() {
		return resourceScope;
	}

	public void setResourceScope(String resourceScope) {
		this.resourceScope = resourceScope;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) throws InvalidValueException {
		checkInterval(startTime, endTime);
		this.startTime = startTime;
	}

	public void setEndTime(Date endTime) throws InvalidValueException {
		checkInterval(startTime, endTime);
		this.endTime = endTime;
	}

	/**
	 * Passes when either bound is null or the two are equal, and throws only when start is
	 * strictly later, e.g. start 10:00 with end 09:00.
	 */
	private static void checkInterval(Date start, Date end) throws InvalidValueException {
		if (start != null && end != null && start.after(end))
			throw new InvalidValueException("start time " + start + " is after end time " + end);
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getResourceSpecificProperty(String name) {
		return resourceSpecificProperties.get(name);
	}

	public void setResourceSpecificProperty(String name, String value) {
		resourceSpecificProperties.put(name, value);
	}

	@Override
	public String toString() {
		return "RawUsageRecord [id=" + id + ", resourceType=" + resourceType + ", consumerId=" + consumerId
				+ ", creatorId=" + creatorId + ", resourceOwner=" + resourceOwner + ", resourceScope="
				+ resourceScope + ", startTime=" + startTime + ", endTime=" + endTime + ", createTime="
				+ createTime + ", resourceSpecificProperties=" + resourceSpecificProperties + "]";
	}
}
