package com.obmenix.isxc.surveillance.model;

import org.eclipse.swt.graphics.ImageData;

import com.netbotz.surveillance.model.Clip;

/**
 * Loads (and keeps) the frames of one recorded clip of a camera. The clip is chosen with
 * {@link #setClip(Clip)} before frames are read.
 */
public interface ISurveillanceCacheLoader {

	/** Chooses the clip whose frames are loaded; frames of a previous clip are dropped. */
	void setClip(Clip clip);

	/** @return the number of frames of the clip */
	int getFrameCount();

	/** @return frame index (0-based) of the clip, or null when it cannot be loaded */
	ImageData getFrame(int index);
}
