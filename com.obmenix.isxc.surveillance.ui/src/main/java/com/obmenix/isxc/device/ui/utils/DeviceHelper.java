package com.obmenix.isxc.device.ui.utils;

import java.util.Collection;

import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * Device display helpers.
 */
public final class DeviceHelper {

	private DeviceHelper() {
	}

	/**
	 * Compares two IPv4 addresses by value (10.0.0.9 before 10.0.0.10); when either is not an IPv4
	 * address, compares the texts.
	 */
	public static int compareIpAddress(String address1, String address2) {
		long ip1 = toNumber(address1);
		long ip2 = toNumber(address2);
		if (ip1 >= 0 && ip2 >= 0) {
			return Long.compare(ip1, ip2);
		}
		return String.valueOf(address1).compareTo(String.valueOf(address2));
	}

	/** @return the IPv4 address as a number, or -1 when it is none */
	private static long toNumber(String address) {
		if (address == null) {
			return -1;
		}
		String[] parts = address.trim().split("\\.", -1);
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		for (String part : parts) {
			if (part.isEmpty() || part.length() > 3 || !part.chars().allMatch(Character::isDigit)) {
				return -1;
			}
			int octet = Integer.parseInt(part);
			if (octet > 255) {
				return -1;
			}
			value = value * 256 + octet;
		}
		return value;
	}

	/** @return the group labels joined by ", " */
	public static String getFormattedDeviceGroupList(Collection<DeviceGroup> groups) {
		StringBuilder sb = new StringBuilder();
		if (groups != null) {
			for (DeviceGroup group : groups) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(group.getLabel());
			}
		}
		return sb.toString();
	}
}
