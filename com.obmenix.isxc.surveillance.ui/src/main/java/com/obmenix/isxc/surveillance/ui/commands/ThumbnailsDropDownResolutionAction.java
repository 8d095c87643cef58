package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Tool bar drop-down of the thumbnail sizes: the menu lists each size ("160x120"), the current one
 * checked, and choosing one sets it on the thumbnail view.
 */
public class ThumbnailsDropDownResolutionAction extends DropDownChoiceAction<Point> {

	public ThumbnailsDropDownResolutionAction(Point[] resolutions) {
		super(resolutions);
	}

	@Override
	protected String getLabel(Point resolution) {
		return resolution.x + Messages.resolutionSeperator + resolution.y;
	}

	@Override
	protected Point getCurrent() {
		ThumbnailView view = findView();
		return view == null ? null : view.getThumbnailResolution();
	}

	@Override
	protected void choose(Point resolution) {
		ThumbnailView view = findView();
		if (view != null) {
			view.setThumbnailResolution(resolution);
		}
	}

	private static ThumbnailView findView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		return page == null ? null : (ThumbnailView) page.findView(ThumbnailView.ID);
	}
}
