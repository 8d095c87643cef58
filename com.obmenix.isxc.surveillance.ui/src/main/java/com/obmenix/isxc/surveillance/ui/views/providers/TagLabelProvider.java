/*
 * Column label provider that shows a CameraClip's tag keywords as one string; a clip without a
 * tag, or any other element, gets null text.
 */
package com.obmenix.isxc.surveillance.ui.views.providers;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.netbotz.surveillance.model.ClipTag;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class TagLabelProvider extends ColumnLabelProvider {

	/*
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object o) {
		if (o instanceof CameraClip) {
			CameraClip cameraclip = (CameraClip) o;
			ClipTag tag = cameraclip.getClip().getTag();
			if (tag != null) {
				return tag.getKeywordsAsString();
			}
		}
		return null;
	}
}
