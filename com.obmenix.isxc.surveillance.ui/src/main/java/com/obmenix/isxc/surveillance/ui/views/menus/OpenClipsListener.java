/*
 * Opens the clips dialog for the element currently selected in the active workbench part when a
 * menu item is chosen. On selection it reads the first selected element and wraps it, together
 * with the active window and part, in an evaluation context. It passes the start offset as a
 * parameter and runs a fresh OpenClipDialogHandler with that event. An execution failure is both
 * shown to the user and logged through the status manager.
 */
package com.obmenix.isxc.surveillance.ui.views.menus;

import com.obmenix.isxc.surveillance.ui.commands.OpenClipDialogHandler;
import com.obmenix.isxc.surveillance.ui.views.dialogs.ClipsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class OpenClipsListener implements SelectionListener {

	/**
	 * Offset in milliseconds, as built by LastHoursCompoundContributionItem; it stays 0 when the
	 * no-argument constructor is used.
	 */
	private long startoffset = 0;

	public OpenClipsListener(long startoffset) {
		this.startoffset = startoffset;
	}

	public OpenClipsListener() {
	}

	/*
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/*
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		List<Object> defvar = new ArrayList<Object>();
		IWorkbenchPartSite partsite = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService()
				.getActivePart().getSite();
		StructuredSelection selection = (StructuredSelection) partsite.getSelectionProvider().getSelection();
		// For an empty selection getFirstElement yields null, so the default variable becomes a
		// list holding null.
		defvar.add(selection.getFirstElement());
		EvaluationContext ec = new EvaluationContext(null, defvar);
		// The window and part are added under the standard ISources names, next to the default
		// variable that holds the selection.
		ec.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, partsite.getWorkbenchWindow());
		ec.addVariable(ISources.ACTIVE_PART_NAME, partsite.getPart());

		Map<String, Long> params = new HashMap<String, Long>();
		// Sent as a Long under the key ClipsDialog.START_OFFSET.
		params.put(ClipsDialog.START_OFFSET, Long.valueOf(startoffset));
		ExecutionEvent ee = new ExecutionEvent(null, params, null, ec);

		// A new handler is created on each selection, so no handler state carries over between
		// openings.
		OpenClipDialogHandler ocdc = new OpenClipDialogHandler();
		try {
			ocdc.execute(ee);
		} catch (ExecutionException e1) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.obmenix.isxc.surveillance.ui", e1.getMessage(), e1), StatusManager.SHOW | StatusManager.LOG); //$NON-NLS-1$
		}
	}
}
