/*
 * Toggles the compact layout of the active ThumbnailView from the checked state of the tool item
 * that fired the command. updateElement sets the item's checked state from the compact flag in the
 * workbench preference store.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * Surveillance Compact thumbnail view command handler.
 * 
 * 
 */
public class CompactLayoutHandler extends AbstractHandler implements IElementUpdater {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The trigger is expected to be an SWT Event from a ToolItem, so the command is meant to
		// run from a toolbar item.
		Event e = (Event) event.getTrigger();
		ToolItem ti = (ToolItem) e.widget;
		
		boolean selection = ti.getSelection();

		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();

		if (part instanceof ThumbnailView) {
			ThumbnailView thumbnailview = (ThumbnailView) part;
			// Only a ThumbnailView as active part is changed; any other active part leaves
			// everything as it was.
			thumbnailview.compact(selection);		
		}
		
		return null;
	}

	@Override
	public void updateElement(UIElement element, Map parameters) {	
		IPreferenceStore prefs = PlatformUI.getPreferenceStore();		
		// This handler reads the compact flag but never writes it, so the stored value must be
		// saved by whoever changes the view.
		boolean pref = prefs.getBoolean("SURVEILLANCE_THUMBNAIL_COMPACT_KEY");
		element.setChecked(pref);
	}
}
