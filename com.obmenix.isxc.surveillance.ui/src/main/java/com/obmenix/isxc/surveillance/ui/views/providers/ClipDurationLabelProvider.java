/*
 * Column label provider that shows the length of a CameraClip, formatted by DurationFormatter;
 * other elements get null text.
 */
package com.obmenix.isxc.surveillance.ui.views.providers;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.widgetutils.format.DurationFormatter;
import com.netbotz.surveillance.model.Clip;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ClipDurationLabelProvider extends ColumnLabelProvider {

	/*
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object o) {
		if (o instanceof CameraClip) {
			CameraClip cameraclip = (CameraClip) o;
			Clip clip = cameraclip.getClip();
			// The duration is stop minus start, so a start of 1000 and a stop of 4000 pass 3000 to
			// the formatter.
			long duration = clip.getStopTime() - clip.getStartTime();
			return DurationFormatter.format(duration);
		}
		return null;
	}
}
