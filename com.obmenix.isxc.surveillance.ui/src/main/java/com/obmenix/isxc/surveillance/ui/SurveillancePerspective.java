/*
 * Builds the initial page layout of the surveillance perspective. It hides the editor area and
 * places three empty placeholder folders around it. The top folder accepts any instance of the
 * camera view.
 */
package com.obmenix.isxc.surveillance.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Surveillance Perspective
 * 
 * 
 */
public class SurveillancePerspective implements IPerspectiveFactory {
	
	/**
	 * The folder ids below are built from this id, so changing it also changes them.
	 */
	public final static String ID = "com.obmenix.isxc.surveillance.perspective";
	public final static String FI_LEFT = ID + ".leftfolder";
	public final static String FI_TOP = ID + ".topfolder";
	public final static String FI_BOTTOM = ID + ".bottomfolder";

	public void createInitialLayout(IPageLayout layout) {		
		String editorAreaId = layout.getEditorArea();
		
		// The editor area stays in the layout, hidden, because every folder below is positioned
		// relative to it.
		layout.setEditorAreaVisible(false);
		// Not fixed, so users may move, resize and close views in this perspective.
		layout.setFixed(false);
		
		layout.createPlaceholderFolder(FI_BOTTOM, IPageLayout.BOTTOM, 0.60f,
                editorAreaId);

		// Each folder splits the space that remains beside the editor area after the previous
		// folder, so the order of these calls shapes the layout.
		layout.createPlaceholderFolder(FI_LEFT, IPageLayout.LEFT, 0.25f,
				editorAreaId);		

		layout.createPlaceholderFolder(FI_TOP, IPageLayout.TOP, 0.75f,
                editorAreaId).addPlaceholder("com.obmenix.isxc.surveillance.cameraview:*"); // Eclipse 4 matches "<view id>:*" only

	}
}
