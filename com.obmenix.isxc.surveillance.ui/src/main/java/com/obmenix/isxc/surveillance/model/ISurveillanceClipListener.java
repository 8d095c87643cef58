package com.obmenix.isxc.surveillance.model;

import java.util.List;

import com.netbotz.surveillance.model.SurveillanceClipList;

/**
 * Told about recorded clips found, removed or changed. Each call carries the complete current
 * clip lists.
 */
public interface ISurveillanceClipListener {

	void surveillanceClipsAdded(List<SurveillanceClipList> surveillanceClips);

	void surveillanceClipsRemoved(List<SurveillanceClipList> surveillanceClips);

	void surveillanceClipsUpdated(List<SurveillanceClipList> surveillanceClips);
}
