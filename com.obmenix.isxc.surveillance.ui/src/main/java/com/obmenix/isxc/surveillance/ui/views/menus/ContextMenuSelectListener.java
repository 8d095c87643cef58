package com.obmenix.isxc.surveillance.ui.views.menus;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Menu selection listener that runs the handler declared for one command id against the first
 * selected element of the active part.
 */
public class ContextMenuSelectListener implements SelectionListener {
	// this listener runs the handler bound to the commandId defined in the constructor

	AbstractHandler handler;

	/**
	 * Constructor.
	 * 
	 * @param commandId
	 *            the id used in the extension point
	 */
	public ContextMenuSelectListener(String commandId) {
		// Looked up once here; handler stays null when no declaration matches, and selecting then
		// does nothing.
		handler = findHandler(commandId);
	}

	/**
	 * Return the handler for a certain command id.
	 * 
	 * @param commandId
	 *            command to get the handler from.
	 * @return the handler for the given command as declared in the handlers extension, or null if none found.
	 */
	private AbstractHandler findHandler(String commandId) {
		AbstractHandler foundHandler = null;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		// Only this one handlers extension is searched; it must exist, since its configuration
		// elements are read without a check.
		IExtension ex = reg.getExtension(
				"org.eclipse.ui.handlers", "com.obmenix.isxc.surveillance.ui.handlers"); //$NON-NLS-1$ //$NON-NLS-2$
		IConfigurationElement[] configElements = ex.getConfigurationElements();

		for (IConfigurationElement configElement : configElements) {
			String attrib = configElement.getAttribute("commandId"); //$NON-NLS-1$

			// Every matching declaration is tried, so when several match, the last one that loads
			// wins.
			if (commandId.equals(attrib)) {
				String handlerClass = configElement.getAttribute("class");
				// Without a class attribute the class is taken from the child elements; the last
				// child's value is used, even when it is null.
				if (handlerClass == null) {
					for (IConfigurationElement childElement : configElement.getChildren()) {
						handlerClass = childElement.getAttribute("class");
					}
				}
				if (handlerClass != null) {
					// Loaded through this class's own loader, so the handler class must be visible
					// to this bundle.
					ClassLoader classLoader = getClass().getClassLoader();
					Class<?> loadedClass;
					try {
						loadedClass = classLoader.loadClass(handlerClass);
						// Needs a no-argument constructor; if loading or construction fails, the
						// previous value of foundHandler is kept.
						foundHandler = (AbstractHandler) loadedClass.getDeclaredConstructor().newInstance();
					} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
							| InvocationTargetException | NoSuchMethodException e) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.obmenix.isxc.surveillance.ui", e.getMessage(), e), StatusManager.LOG); //$NON-NLS-1$
					}
				}
			}
		}
		return foundHandler;
	}

	/**
	 * Empty default constructor.
	 */
	public ContextMenuSelectListener() {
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
		IWorkbenchPartSite partsite = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getPartService().getActivePart().getSite();
		StructuredSelection selection = (StructuredSelection) partsite
				.getSelectionProvider().getSelection();
		// Only the first selected element is passed; it is null for an empty selection.
		defvar.add(selection.getFirstElement());
		EvaluationContext ec = new EvaluationContext(null, defvar);

		Map<String, Long> params = new HashMap<String, Long>();
		// No parameters and no trigger are supplied to the handler.
		ExecutionEvent ee = new ExecutionEvent(null, params, null, ec);
		try {
			if (handler != null) {
				handler.execute(ee);
			}
		} catch (ExecutionException e1) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.obmenix.isxc.surveillance.ui", e1.getMessage(), e1), StatusManager.SHOW | StatusManager.LOG); //$NON-NLS-1$
		}
	}
}
