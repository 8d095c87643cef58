package com.obmenix.isxc.widgetutils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Small helpers for dialogs: a visible frame around the focused control, and a warning
 * confirmation.
 */
public final class WidgetUtils {
	private static final int FRAME = 2;

	private WidgetUtils() {
	}

	/**
	 * Frames every control below the composite in the selection colour while it has the focus, so
	 * that tabbing through a form shows where the focus is.
	 */
	public static void addTabHighlighting(Composite composite) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Composite && ((Composite) child).getChildren().length > 0) {
				addTabHighlighting((Composite) child);
			} else {
				highlight(child);
			}
		}
	}

	private static void highlight(final Control control) {
		final Composite parent = control.getParent();
		parent.addPaintListener(e -> {
			if (!control.isDisposed() && control.isVisible() && control.isFocusControl()) {
				Rectangle b = control.getBounds();
				e.gc.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
				e.gc.setLineWidth(FRAME);
				e.gc.drawRectangle(b.x - FRAME, b.y - FRAME, b.width + FRAME + 1, b.height + FRAME + 1);
			}
		});
		control.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				redrawAround(control);
			}

			@Override
			public void focusLost(FocusEvent e) {
				redrawAround(control);
			}
		});
	}

	private static void redrawAround(Control control) {
		if (!control.isDisposed()) {
			Rectangle b = control.getBounds();
			control.getParent().redraw(b.x - 2 * FRAME, b.y - 2 * FRAME, b.width + 4 * FRAME, b.height + 4 * FRAME, false);
		}
	}

	/**
	 * Asks for confirmation with a warning icon.
	 * 
	 * @return true when the user chose OK
	 */
	public static boolean openConfirmWarning(Shell parent, String title, String message) {
		MessageDialog dialog = new MessageDialog(parent, title, null, message, MessageDialog.WARNING, 0,
				IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
		return dialog.open() == 0;
	}
}
