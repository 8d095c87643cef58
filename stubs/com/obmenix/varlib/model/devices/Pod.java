/* Stand-in for the maker's shared device and alert model library (com.obmenix.varlib): a pod of an appliance. */
package com.obmenix.varlib.model.devices;

/** A camera pod or sensor pod on an appliance; its status follows the appliance's. */
public class Pod extends Device {
	private final Bot bot;
	private final boolean hasCamera;

	public Pod(String id, String label, Bot bot, boolean hasCamera) {
		super(id, label, bot.getId(), bot.getId());
		this.bot = bot;
		this.hasCamera = hasCamera;
	}

	public boolean hasCamera() { return hasCamera; }
	public Bot getBot() { return bot; }
	public Status getStatus() { return new Status(bot.isOnline()); }

	/** Online/offline state of a pod. */
	public static class Status {
		private final boolean online;

		public Status(boolean online) { this.online = online; }
		public boolean isOnline() { return online; }
		public boolean isOffline() { return !online; }
	}
}
