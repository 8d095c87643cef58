package com.obmenix.isxc.device.model.device;

/**
 * What a drag of devices carries for one device: its ids and what kind of item was dragged.
 */
public class DeviceTransferInfoObject {

	private final String id;
	private final String botId;
	private final String parentId;
	private final boolean camera;
	private final boolean group;

	/**
	 * @param camera
	 *            the device was dragged as a camera (from the thumbnails)
	 * @param group
	 *            the item is a device group rather than a device
	 */
	public DeviceTransferInfoObject(String id, String botId, String parentId, boolean camera, boolean group) {
		this.id = id;
		this.botId = botId;
		this.parentId = parentId;
		this.camera = camera;
		this.group = group;
	}

	public String getId() {
		return id;
	}

	public String getBotId() {
		return botId;
	}

	public String getParentId() {
		return parentId;
	}

	public boolean isCamera() {
		return camera;
	}

	public boolean isGroup() {
		return group;
	}
}
