package com.obmenix.isxc.license;

/**
 * A licence key, as handed to licence listeners.
 */
public class LicenseKey {
}
