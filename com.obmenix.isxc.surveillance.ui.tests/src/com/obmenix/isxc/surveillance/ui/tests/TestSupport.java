package com.obmenix.isxc.surveillance.ui.tests;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.server.ManagementServer;

/**
 * Shared test helpers: the workbench page, the event loop, and logging in to the site afresh.
 */
final class TestSupport {

	private TestSupport() {
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Runs the event loop until the condition holds; false when it did not within the timeout. */
	static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		return true;
	}

	/** Runs a command through the workbench's handler service, as a menu or key binding would. */
	static void execute(String commandId) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
	}

	/** Runs pending UI events. */
	static void processEvents() {
		while (Display.getCurrent().readAndDispatch()) {
			// keep going
		}
	}

	/** Reloads the site file as the given user, as a new login would. */
	static void login(String user) throws ReflectiveOperationException {
		System.setProperty("isxc.user", user);
		reset(ManagementServer.class);
		reset(ServerConnectionData.class);
		IViewPart groups = page().findView("com.obmenix.isxc.device.ui.views.devicegroupview");
		if (groups != null) { // the group tree shows the reloaded site, as a new login's would
			TreeViewer viewer = (TreeViewer) groups.getSite().getSelectionProvider();
			viewer.refresh();
			viewer.expandAll();
		}
	}

	private static void reset(Class<?> singleton) throws ReflectiveOperationException {
		Field instance = singleton.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
