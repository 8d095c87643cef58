/*
 * Column label provider that shows a CameraClip's start as a medium date, a space, then a medium
 * time; other elements get null text.
 */
package com.obmenix.isxc.surveillance.ui.views.providers;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.ibm.icu.text.DateFormat;

import java.util.Date;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class StartTimeLabelProvider extends ColumnLabelProvider {

	/**
	 * Both formats are static and created once, with the default locale, when the class loads; all
	 * instances share them.
	 */
	private static final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private static final DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM);

	private static final String SPACE_HERE = " ";

	/*
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object o) {
		if (o instanceof CameraClip) {
			CameraClip cameraclip = (CameraClip) o;
			// The start time is read as milliseconds since the epoch, which is what java.util.Date
			// expects.
			Date date = new Date(cameraclip.getClip().getStartTime());
			return df.format(date).concat(SPACE_HERE).concat(tf.format(date));
		}
		return null;
	}
}
