/* Stand-in for the maker's shared device and alert model library (com.obmenix.varlib): a device of the site. */
package com.obmenix.varlib.model.devices;

/** A device known to the management server (an appliance or one of its pods); equal by id. */
public abstract class Device {
	private final String id;
	private final String label;
	private final String botId;
	private final String parentId;

	public Device(String id, String label, String botId, String parentId) {
		this.id = id;
		this.label = label;
		this.botId = botId;
		this.parentId = parentId;
	}

	public String getId() { return id; }
	public String getLabel() { return label; }
	/** The id of the appliance the device belongs to (its own id for an appliance). */
	public String getBotId() { return botId; }
	/** The id of the parent device, null for an appliance. */
	public String getParentId() { return parentId; }

	@Override
	public String toString() { return label; }

	@Override
	public boolean equals(Object o) {
		return o instanceof Device && id.equals(((Device) o).id);
	}

	@Override
	public int hashCode() { return id.hashCode(); }
}
