package com.obmenix.isxc.surveillance.model;

import java.util.Collection;

/**
 * Told about thumbnail changes while thumbnails are polled. {@link #update(Thumbnail)} and
 * {@link #timedUpdate(Collection)} are called on the polling thread, {@link #textUpdate(Thumbnail)}
 * on the UI thread.
 */
public interface IThumbnailUpdateListener {

	/** A new picture of the thumbnail arrived. */
	void update(Thumbnail thumbnail);

	/** A text of the thumbnail changed. */
	void textUpdate(Thumbnail thumbnail);

	/** One polling round finished. */
	void timedUpdate(Collection<Thumbnail> thumbnails);
}
