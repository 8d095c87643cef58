package com.obmenix.isxc.surveillance.model.streaming;

/**
 * Told by an {@link AudioInStreamer} whether the appliance's audio can be played here.
 */
public interface AudioAvailabilityListener {

	void audioAvailabilityChanged(boolean available);
}
