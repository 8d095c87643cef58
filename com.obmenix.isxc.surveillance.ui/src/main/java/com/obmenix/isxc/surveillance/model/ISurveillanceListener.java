package com.obmenix.isxc.surveillance.model;

/**
 * Told when the surveillance model changed (cameras removed, clip population finished).
 */
public interface ISurveillanceListener {

	void surveillanceUpdate();
}
