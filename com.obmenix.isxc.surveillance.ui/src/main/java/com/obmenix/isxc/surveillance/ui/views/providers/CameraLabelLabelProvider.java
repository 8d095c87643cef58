/*
 * Column label provider that shows the camera label of a CameraClip row; any other element gets
 * null text.
 */
package com.obmenix.isxc.surveillance.ui.views.providers;

import com.obmenix.isxc.surveillance.model.CameraClip;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class CameraLabelLabelProvider extends ColumnLabelProvider {

	/*
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object o) {
		if (o instanceof CameraClip) {
			CameraClip cameraclip = (CameraClip) o;
			return cameraclip.getCamera().getLabel();
		}
		return null;
	}
}
