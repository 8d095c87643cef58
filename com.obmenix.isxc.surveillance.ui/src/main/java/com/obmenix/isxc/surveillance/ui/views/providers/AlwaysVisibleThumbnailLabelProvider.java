package com.obmenix.isxc.surveillance.ui.views.providers;

import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;

/**
 * Implementation for ThumbnailLabelProvider showing every text.
 * 
 * 
 */
public class AlwaysVisibleThumbnailLabelProvider extends ThumbnailLabelProvider {

	/**
	 * Constructor.
	 * @param surveillanceModel the surveillance service
	 */
	public AlwaysVisibleThumbnailLabelProvider(ISurveillanceService surveillanceModel) {
		super(null, surveillanceModel, null);
	}

	/**
	 * Every text kind counts as visible, so no setting can hide one.
	 */
	@Override
	protected boolean isVisible(Thumbnail.Texts text) {
		return true;
	}
}
