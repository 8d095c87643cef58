/*
 * Column label provider that shows a CameraClip's frame count as decimal text, so 250 becomes
 * "250"; other elements get null text.
 */
package com.obmenix.isxc.surveillance.ui.views.providers;

import com.obmenix.isxc.surveillance.model.CameraClip;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class FrameNumberLabelProvider extends ColumnLabelProvider {

	/*
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object o) {
		if (o instanceof CameraClip) {
			CameraClip cameraclip = (CameraClip) o;
			return String.valueOf(cameraclip.getClip().getFrameCount());
		}	
		return null;
	}
}
