/*
 * A strip that tells the user when thumbnails are hidden for lack of permissions. It toggles its
 * own GridData exclusion and visibility, then lays out its parent again.
 */
package com.obmenix.isxc.surveillance.ui.widgets;

import com.obmenix.isxc.surveillance.model.SurveillanceModelPermissionHelper;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SurveillancePermissionBar extends Composite {
	private final Composite messageArea;
	private final Label messageAreaLabel;
	private final Label messageAreaIcon;

	private final GridData layoutData;

	public SurveillancePermissionBar(Composite parent, int style) {
		super(parent, style);

		// The bar sets its own GridData, so its parent must use a GridLayout. The exclude flag on
		// this object is how the bar removes itself from layout.
		layoutData = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		this.setLayoutData(layoutData);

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
	}

	public void setPermissionState(final SurveillanceModelPermissionHelper.ThumbnailsPermissionDescriptor descriptor){
		if(!messageArea.isDisposed()){
			// The bar is shown only when the filtered count is zero; in every other case it is
			// hidden and excluded from the parent's layout.
			if(descriptor.getFilteredCount()==0){
				// When the bar is shown, the info icon replaces the warning icon set in the
				// constructor.
				messageAreaIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK));

				final int available = descriptor.getFilteredCount();
				final int total = descriptor.getTotalCount();

				final String text = NLS.bind("Currently displaying {0} out of {1} thumbnails due to lack of permissions for current user.",new Object[]{available, total});

				messageAreaLabel.setText(text);
				layoutData.exclude = false;
			}else{
				layoutData.exclude = true;
			}
			setVisible(!layoutData.exclude);
			messageArea.layout();
			// The parent is laid out again so siblings take or give back the space the bar
			// occupied.
			getParent().layout();
		}
	}
}
