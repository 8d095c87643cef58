/*
 * Lets the user pick one Thumbnail.Texts entry by which the thumbnail view sorts its thumbnails.
 * The constructor finds the open view. createDialogArea lays out a radio button with a separate
 * label for each entry, with the view's current sorter pre-selected. okPressed passes the selected
 * entry to view.sort before closing.
 */
package com.obmenix.isxc.surveillance.ui.views.dialogs;

import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * The dialog used to choose a specific column to sort
 *
 */
public class SortDialog extends TitleAreaDialog {

    /**
     * Filled in entry order by createDialogArea; each button carries its Thumbnail.Texts entry as
     * widget data.
     */
    List<Button> buttons = new ArrayList<Button>();
    ThumbnailView view;

    /**
     *
     * @param parentShell the shell of the dialog
     */
    public SortDialog(final Shell parentShell) {
        super(parentShell);
        view = getView();
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.TITLE);
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.sortdialogtitle);
    }

    @Override
    public void create() {
        super.create();
        setTitle(Messages.sortdialogtitle);
        // super.create builds the dialog area, which sets sortThumbnailsMessage, so the message
        // set here afterwards is the one shown.
        setMessage(Messages.sortdialotmessage);
    }

    /**
     * Finds the thumbnail view
     *
     * @return the view
     */
    private ThumbnailView getView() {
        final IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        final IViewReference ref = page.findViewReference("com.obmenix.isxc.surveillance.thumbnailview");
        boolean restore = false;
        // With restore false an unopened view is not created here, so the thumbnail view must
        // already be open.
        return (ThumbnailView) ref.getView(restore);
    }

    /*
     * Set the layout of the dialog
     */
    @Override
    protected Control createDialogArea(final Composite parent) {

        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(parent, "com.obmenix.isxc.surveillance.ui.SortDialogContextId");
        setHelpAvailable(true);

        setMessage(Messages.sortThumbnailsMessage);

        final Composite composite = (Composite) super.createDialogArea(parent);
        final Composite sortComposite = new Composite(composite, SWT.NONE);
        final GridLayout layout = new GridLayout();
        // Four columns hold two radio-and-label pairs per row. Every Texts entry is listed here,
        // with no showable filter.
        layout.numColumns = 4;
        layout.makeColumnsEqualWidth = false;
        sortComposite.setLayout(layout);
        sortComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        for (final Thumbnail.Texts value : Thumbnail.Texts.values()) {
            final Button b = new Button(sortComposite, SWT.RADIO);
            b.setData(value);
            buttons.add(b);
            // Only the entry equal to the view's current sorter type starts selected; if none
            // matches, no button is selected.
            if (value.equals(view.getSorterType())) {
                b.setSelection(true);
            }
            GridData gridData = new GridData();
            b.setLayoutData(gridData);
            final Label l = new Label(sortComposite, SWT.NONE);
            l.setText(value.getDisplayLabel());
            l.setLayoutData(new GridData());
        }
        return composite;
    }

    @Override
    protected void okPressed() {
        // Radio buttons in one composite are mutually exclusive, so at most one is selected; when
        // none is, the view is not re-sorted.
        for (final Button button : buttons) {
            if (button.getSelection()) {
                view.sort((Thumbnail.Texts) button.getData());
                break;
            }
        }
        super.okPressed();
    }
}
