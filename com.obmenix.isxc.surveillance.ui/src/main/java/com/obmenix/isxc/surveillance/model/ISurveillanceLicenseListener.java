package com.obmenix.isxc.surveillance.model;

import com.obmenix.isxc.license.LicenseKey;

/**
 * Told when the surveillance licence changed.
 */
public interface ISurveillanceLicenseListener {

	void surveillanceLicenseUpdated(LicenseKey key);
}
