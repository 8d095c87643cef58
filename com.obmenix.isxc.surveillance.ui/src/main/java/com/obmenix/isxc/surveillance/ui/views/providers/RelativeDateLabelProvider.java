/*
 * Gives localized names for report date choices. These are relative spans from the last hour to
 * the last month, and calendar periods for the current day, week or month. Any other element, or a
 * constant missing from the switches, gets null text. Images are never provided, listeners are
 * ignored, and no property is reported as affecting a label.
 */
package com.obmenix.isxc.surveillance.ui.views.providers;

import com.obmenix.isxc.surveillance.ui.Messages;
import com.netbotz.model.report.ReportDate;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for relative dates.
 * 
 * 
 */
public class RelativeDateLabelProvider implements ILabelProvider {

	/*
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		return null;
	}

	/*
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		String result = null;
		if (element instanceof ReportDate.RelativeDate) {
			ReportDate.RelativeDate date = (ReportDate.RelativeDate) element;
			// Each relative constant maps to one Messages entry; a constant not listed falls to
			// default and shows null text.
			switch (date) {
			case LASTHOUR:
				result = Messages.lasthour;
				break;
			case LAST6HOURS:
				result = Messages.last6hours;
				break;
			case LAST12HOURS:
				result = Messages.last12hours;
				break;
			case LASTDAY:
				result = Messages.lastday;
				break;
			case LASTWEEK:
				result = Messages.lastweek;
				break;
			case LASTMONTH:
				result = Messages.lastmonth;
				break;
			default:
				break;
			}
		} else if (element instanceof ReportDate.CalendarDate) {
			ReportDate.CalendarDate date = (ReportDate.CalendarDate) element;
			// Calendar periods follow the same rule: only the current day, week and month have
			// text, and anything else stays null.
			switch (date) {
			case THISDAY:
				result = Messages.thisday;
				break;
			case THISWEEK:
				result = Messages.thisweek;
				break;
			case THISMONTH:
				result = Messages.thismonth;
				break;
			default:
				break;
			}
		}
		return result;
	}

	/*
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	/*
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	@Override
	public void dispose() {
	}

	/*
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
	 * java.lang.String)
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells viewers that no property change requires the label to be
		// recomputed.
		return false;
	}

	/*
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void removeListener(ILabelProviderListener listener) {
	}
}
