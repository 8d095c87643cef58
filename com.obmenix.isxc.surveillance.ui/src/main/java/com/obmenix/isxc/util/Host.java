package com.obmenix.isxc.util;

/**
 * The network host of an appliance.
 */
public class Host {

	private final String address;
	private final boolean postOnly;

	/**
	 * @param postOnly
	 *            the appliance only posts data to the server and cannot be reached directly
	 */
	public Host(String address, boolean postOnly) {
		this.address = address;
		this.postOnly = postOnly;
	}

	public String getAddress() {
		return address;
	}

	public boolean isPostOnly() {
		return postOnly;
	}

	@Override
	public String toString() {
		return address;
	}
}
