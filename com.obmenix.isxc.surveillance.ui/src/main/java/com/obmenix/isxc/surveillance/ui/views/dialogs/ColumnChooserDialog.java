/*
 * Shows a check box for every showable Thumbnail.Texts entry and, on OK, writes each box's state
 * back to the open thumbnail view as that entry's visibility. The constructor finds the view once.
 * createDialogArea fills buttonsByLabel from the view's current visibility. okPressed reads the
 * same map through saveCheckedColumnSettings before the dialog closes, and close empties it so the
 * next opening starts from an empty map.
 */
package com.obmenix.isxc.surveillance.ui.views.dialogs;

import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Allow users to choose which thumbnail information to display
 */
public class ColumnChooserDialog extends TitleAreaDialog {
    /**
     * Keyed by display label, so if two showable entries shared a label only the later button
     * would stay here and be saved. Each button carries its Thumbnail.Texts entry as widget data.
     */
    private final Map<String, Button> buttonsByLabel = new HashMap<String, Button>();
    private final ThumbnailView thumbnailView;

    /**
     * Looks up the thumbnail view on the active page by its view id. With restore false, getView
     * does not create the view, so the view must already be open when this dialog is built.
     */
    public ColumnChooserDialog(final Shell parentShell) {
        super(parentShell);
        final IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        final IViewReference ref = page.findViewReference("com.obmenix.isxc.surveillance.thumbnailview");
        boolean restore = false;
        thumbnailView = (ThumbnailView) ref.getView(restore);
    }

    @Override
    public boolean close() {
        buttonsByLabel.clear();
        return super.close();
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(newShell,
                        "com.obmenix.isxc.widgetutils.AbstractBaseColumnChooserDialogContextId");

        newShell.setText(Messages.selectThumbnailInfoDialogTitle);
    }

    @Override
    public void create() {
        super.create();
        setTitle(Messages.selectThumbnailInfoDialogTitle);
        setMessage(Messages.selectThumbnailInfoDialogText);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite composite = new Composite(area, SWT.NONE);

        GridData gridData = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gridData);
        composite.setLayout(new GridLayout(1, false));

        final Group groupControl = new Group(composite, SWT.SHADOW_NONE);
        groupControl.setText(Messages.availableDataText);
        gridData = new GridData(GridData.FILL_BOTH);
        groupControl.setLayoutData(gridData);
        // Three equal-width columns, so seven showable entries would fill rows of three, three and
        // one.
        groupControl.setLayout(new GridLayout(3, true));

        for (int i = 0; i < Thumbnail.Texts.values().length; i++) {
            if (Thumbnail.Texts.values()[i].isShowable()) {

                final Button button = new Button(groupControl, SWT.CHECK);
                buttonsByLabel.put(Thumbnail.Texts.values()[i].getDisplayLabel(), button);

                gridData = new GridData();
                button.setLayoutData(gridData);
                button.setData(Thumbnail.Texts.values()[i]);
                button.setText(Thumbnail.Texts.values()[i].getDisplayLabel());
                // Each box starts checked exactly when the view currently shows that entry.
                button.setSelection(thumbnailView
                        .isVisible(Thumbnail.Texts.values()[i]));
            }
        }
        return composite;
    }

    @Override
    protected void okPressed() {
        saveCheckedColumnSettings();
        super.okPressed();
    }

    private void saveCheckedColumnSettings() {
        final Collection<Button> values = buttonsByLabel.values();

        for (final Button button : values) {
            // Every box is written, checked or not, so clearing a box hides its entry; the single
            // refresh follows the whole loop.
            thumbnailView.setVisible((Thumbnail.Texts) button.getData(), button.getSelection());
        }
        // needed to refresh the viewer
        thumbnailView.refresh();
    }
}
