/*
 * Column label provider that shows the localized yes or no depending on whether a CameraClip has
 * audio; other elements get null text.
 */
package com.obmenix.isxc.surveillance.ui.views.providers;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.ui.Messages;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class HasAudioLabelProvider extends ColumnLabelProvider {

	/*
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object o) {
		if (o instanceof CameraClip) {
			CameraClip cameraclip = (CameraClip) o;
			return cameraclip.getClip().hasAudio() ? Messages.yes : Messages.no;
		}
		return null;
	}
}
