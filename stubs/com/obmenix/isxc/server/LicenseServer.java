/* Stand-in for the licence server: it always refuses. No key, setting or date passes it. */
package com.obmenix.isxc.server;

/** The licence server; the installed surveillance licence is expired and every new key is refused. */
public final class LicenseServer {
	/** State bit: the installed key is expired. */
	public static final int EXPIRED_LICENSE = 1 << 2;

	private LicenseServer() {
	}

	/** The licence state bits: always EXPIRED_LICENSE. */
	public static int getLicenseState() {
		return EXPIRED_LICENSE;
	}

	/** Whether a usable surveillance licence is installed: never. */
	public static boolean isLicenseUsable() {
		return false;
	}

	/** Validates a licence key: every key is refused. */
	public static boolean validateKey(String key) {
		return false;
	}

	/** The text shown when a key is refused. */
	public static String getRefusalMessage() {
		return "The license server refused the key: no valid surveillance license can be installed.";
	}
}
