/*
 * Checks that the client starts in the surveillance perspective, with the thumbnail, device group
 * and alarm views all open on the active page.
 */
package com.obmenix.isxc.surveillance.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.surveillance.ui.SurveillancePerspective;
import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;

/**
 * The client starts into the surveillance perspective with its three views.
 */
public class StartTest {

	@Test
	public void startsInSurveillancePerspectiveWithItsViews() {
		// Reads the active page of the active window as the client left it on start, without
		// opening or activating anything.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		assertEquals(SurveillancePerspective.ID, page.getPerspective().getId());
		assertNotNull(page.findView(ThumbnailView.ID));
		assertNotNull(page.findView("com.obmenix.isxc.device.ui.views.devicegroupview"));
		assertNotNull(page.findView("com.obmenix.isxc.alarm.ui.views.alarmview"));
	}
}
