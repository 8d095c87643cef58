/*
 * Sets up the workbench so that the window layout is saved on exit and restored on the next start,
 * and the first window opens in the surveillance perspective. Before each window opens it gets its
 * size, title and bars, and once open it prints its active perspective id.
 */
package com.obmenix.isxc.client;

import com.obmenix.isxc.surveillance.ui.SurveillancePerspective;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the client's window in the surveillance perspective and keeps the layout between runs.
 */
public class ClientWorkbenchAdvisor extends WorkbenchAdvisor {

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		// With save and restore on, a restored layout takes precedence, so the initial perspective
		// below matters mainly on a first run with no saved state.
		configurer.setSaveAndRestore(true);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return SurveillancePerspective.ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public void preWindowOpen() {
				IWorkbenchWindowConfigurer c = getWindowConfigurer();
				// 1200 by 900 pixels is the starting size; no cool bar is shown, and the status
				// line is.
				c.setInitialSize(new Point(1200, 900));
				c.setShowCoolBar(false);
				c.setShowStatusLine(true);
				c.setTitle("Site Monitoring Client");
			}

			@Override
			public void postWindowOpen() {
				System.out.println("[client] workbench window open, perspective=" //$NON-NLS-1$
						+ getWindowConfigurer().getWindow().getActivePage().getPerspective().getId());
			}
		};
	}
}
