/*
 * Shows a warning strip with a license message and, for administrators only, a button that opens
 * the server settings dialog on its license key page. A two-column grid holds the icon-and-label
 * area and the optional button. setNotification sets the message text afterwards.
 */
package com.obmenix.isxc.surveillance.ui.widgets;

import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.widgetutils.propertytesters.IsAdministratorPropertyTester;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class SurveillanceLicenseBar extends Composite {
	/**
	 * These are bit flags with values 2 and 4, but setNotification compares them by equality.
	 */
	public static final int NO_LICENSES = 1 << 1;
	public static final int EXPIRED_LICENSE = 1 << 2;

	private final Composite messageArea;
	private final Label messageAreaLabel;
	private final Label messageAreaIcon;

	private Button licenseButton;

	public SurveillanceLicenseBar(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout=new GridLayout();
		gridLayout.numColumns=2;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		messageArea = new Composite(this, SWT.NONE);
		messageArea.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false));
		GridLayout gl1=new GridLayout();
		gl1.numColumns =2;
		messageArea.setLayout(gl1);

		messageAreaIcon = new Label(messageArea, SWT.NONE);
		messageAreaIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK));
		GridData gd1=new GridData();
		gd1.heightHint=SWT.DEFAULT;
		gd1.widthHint=SWT.DEFAULT;
		messageAreaIcon.setLayoutData(gd1);

		messageAreaLabel = new Label(messageArea, SWT.NONE);
		messageAreaLabel.setLayoutData(new GridData());

		// Non-administrators never get the button, so licenseButton stays null for them.
		if (IsAdministratorPropertyTester.isAdmin()) {
			licenseButton = new Button(this, SWT.NONE);
			licenseButton.setText(Messages.addButtonText);
			licenseButton.setLayoutData(new GridData());

			// opens the server settings dialog on the license key page
			licenseButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					try{
						// This needs an active window, page and part. The command is looked up
						// through the active part's site service.
						final IWorkbenchPart viewpart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
						final ICommandService commandService = viewpart.getSite()
								.getService(ICommandService.class);
						final Command serverSettingsCommand = commandService.getCommand("com.obmenix.isxc.settings.serversettingsdialogcommand");
						final Map<String, String> params = new HashMap<String, String>();
						params.put("propertyPageId","com.obmenix.isxc.settings.licensekeypage");
						// The parameter map selects which property page the settings dialog opens
						// on.
						final ExecutionEvent ee = new ExecutionEvent(serverSettingsCommand, params, null,null);
						// Any exception from the lookup or the execution is caught and discarded,
						// so a failed click has no visible effect.
						serverSettingsCommand.executeWithChecks(ee);
					}catch(Exception err){}
				}
			});
		}
	}

	public void setNotification(final int notificationType){
		// Only EXPIRED_LICENSE sets a message. Any other value, including NO_LICENSES or a
		// combination of flags, clears the label to empty.
		String text = "";
		if(!messageAreaIcon.isDisposed()){
			if (notificationType == EXPIRED_LICENSE){
				text = Messages.keyExpired;
			}
			messageAreaLabel.setText(text);
			// The message area is laid out again so the label resizes to fit its new text.
			messageArea.layout();
		}
	}
}
