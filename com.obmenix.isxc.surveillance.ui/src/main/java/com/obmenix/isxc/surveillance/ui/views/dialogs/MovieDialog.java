/*
 * Plays a single camera clip inside a modal, resizable title-area dialog and keeps the player
 * current while the dialog is open. createDialogArea gets the surveillance service and obtains a
 * cache loader for the clip's camera device. It hands clip and loader to a MoviePlayerWidget,
 * registers this dialog as a clip listener and fills the header from the camera label and
 * thumbnail text; close removes the listener. Of the listener events only updates are acted on,
 * and they reach the player on the UI thread through Display.asyncExec.
 */
package com.obmenix.isxc.surveillance.ui.views.dialogs;

import com.obmenix.isxc.clipplayer.player.MoviePlayerWidget;
import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.model.ISurveillanceCacheLoader;
import com.obmenix.isxc.surveillance.model.ISurveillanceClipListener;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.views.providers.AlwaysVisibleThumbnailLabelProvider;
import com.netbotz.surveillance.model.SurveillanceClipList;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for a player
 */
public class MovieDialog extends TitleAreaDialog implements ISurveillanceClipListener {

    private MoviePlayerWidget movieplayer;
    private final CameraClip cameraClip;
    /**
     * SWT style bits passed to the MoviePlayerWidget, not to the shell.
     */
    private final int style;
    private ISurveillanceCacheLoader survCacheLoader;
    private ISurveillanceService surveillanceService;

    /**
     * Constructor for MovieDialog.
     * @param parent
     * @param cameraClip
     * @param style
     */
    public MovieDialog(final Shell parent, final CameraClip cameraClip, final int style) {

        super(parent);
        // Maximize and application-modal are added to the default dialog shell style, so the
        // dialog blocks input to the application's other windows while it is open.
        super.setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX
                | SWT.APPLICATION_MODAL);
        this.style = style;
        this.cameraClip = cameraClip;
    }

    /*
     * Set the title for the dialog
     */
    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.movieDialogWindowTitle);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {

        PlatformUI.getWorkbench().getHelpSystem()
        .setHelp(parent, "com.obmenix.isxc.surveillance.ui.MovieDialogContextId");
        setHelpAvailable(true);

        final Composite content = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, true);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        content.setLayout(layout);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        movieplayer = new MoviePlayerWidget(content, style);

        surveillanceService = PlatformUI
                .getWorkbench().getService(ISurveillanceService.class);

        survCacheLoader = surveillanceService.getSurveillanceCacheLoader(cameraClip
                .getCamera().getSurveillanceDevice(), true, true);

        movieplayer.setClip(cameraClip, survCacheLoader);
        movieplayer.setDialog(this);

        final FillLayout fill = new FillLayout();
        fill.marginHeight = 2;
        movieplayer.setLayout(fill);

        // The thumbnail map is keyed by the camera id of the clip's surveillance device. The
        // thumbnail found there supplies the header message below.
        final Thumbnail thumb = surveillanceService.getThumbnails().get(cameraClip.getCamera().getSurveillanceDevice().getCameraId());

        // Registration follows the player's creation, so updates delivered through this listener
        // find movieplayer assigned.
        surveillanceService.addSurveillanceClipListener(this);

        // The label provider is built with a null argument and used only to format the thumbnail's
        // text.
        final AlwaysVisibleThumbnailLabelProvider prov = new AlwaysVisibleThumbnailLabelProvider(null);

        setTitle(cameraClip.getCamera().getLabel());
        setMessage(prov.getText(thumb));

        return null;
    }

    @Override
    public boolean close() {
        // The service is fetched only in createDialogArea, so a dialog closed before its area was
        // built has no listener to remove.
        if (surveillanceService!=null) {
            surveillanceService.removeSurveillanceClipListener(this);
        }
        return super.close();
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // The only button is Close, made the default button; its listener closes the dialog
        // directly.
        final Button button = createButton(parent, IDialogConstants.CLOSE_ID,
                IDialogConstants.CLOSE_LABEL, true);
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                close();
            }
        });
    }

    /**
     * Public wrapper around the protected setButtonLayoutData, so code holding this dialog, such
     * as the player given it by setDialog, can size a button like the dialog's own.
     */
    public void layoutDataOnButton(final Button b) {
        setButtonLayoutData(b);
    }

    private static class NoCloseProgressMonitorDialog extends ProgressMonitorDialog {

        public NoCloseProgressMonitorDialog(final Shell parent) {
            super(parent);
        }

    }

    @Override
    public void surveillanceClipsAdded(
            final List<SurveillanceClipList> surveillanceClips) {
        /* not interested in this event */
    }

    @Override
    public void surveillanceClipsRemoved(
            final List<SurveillanceClipList> surveillanceClips) {
        /* not interested in this event */

    }

    @Override
    public void surveillanceClipsUpdated(final List<SurveillanceClipList> surveillanceClips) {

        // The update is queued to the UI thread and skipped if the player widget has been disposed
        // by then, since the dialog may close between the event and the run.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (!movieplayer.isDisposed()) {
                    movieplayer.updateClipAttributes();
                }
            }
        });

    }
}
