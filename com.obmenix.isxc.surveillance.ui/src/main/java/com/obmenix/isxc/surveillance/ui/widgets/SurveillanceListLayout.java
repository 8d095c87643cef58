/*
 * A single-argument list layout that adds shadow-offset and arc constants and keeps the parent's
 * item sizing unchanged.
 */
package com.obmenix.isxc.surveillance.ui.widgets;

import com.obmenix.isxc.ui.cwt.widgets.CWTListItem;
import com.obmenix.isxc.ui.cwt.widgets.CWTListLayout;

import org.eclipse.swt.graphics.Point;

public class SurveillanceListLayout extends CWTListLayout {
	public final static int DROPSHADOW_OFFSET_X = 5;
	public final static int DROPSHADOW_OFFSET_Y = 5;

	public final static int ARC_X=10;
	public final static int ARC_Y=10;

	public SurveillanceListLayout() {
		// The value 1 is passed to the CWTListLayout constructor as is.
		super(1);
	}

	@Override
	protected Point computeItemSize(CWTListItem item) {
		return super.computeItemSize(item);
	}
}
