/*
 * Edits the tag keywords and description of one or more camera clips and sends the result to the
 * surveillance service in one update. The constructor pre-fills the form from the clip's existing
 * tag only when exactly one clip is given. createDialogArea builds a two-column form with an
 * editable combo listing every known tag and a multi-line description field. okPressed applies the
 * entered values to a tag per clip and passes the clip-to-tag map to updateTag before closing.
 */
package com.obmenix.isxc.surveillance.ui.views.dialogs;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.surveillance.model.ClipTag;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to edit a Tag
 */
public class EditTagDialog extends TrayDialog {

    private ComboViewer tagCombo;
    private Text descriptionValue;
    /**
     * Stays null for zero or several clips, which leaves both fields empty. For one clip it holds
     * that clip's tag, or a fresh ClipTag when the clip has none.
     */
    private ClipTag tag = null;

    private final Collection<CameraClip> cameraClips;
    private final ISurveillanceService surveillanceService;

    /**
     * Constructor for EditTagDialog.
     *
     * @param parentShell
     *            the shell on which this dialog has to be popped up
     * @param cameraClips
     */
    public EditTagDialog(final Shell parentShell, final Collection<CameraClip> cameraClips) {
        super(parentShell);

        this.cameraClips = cameraClips;
        if (cameraClips.size() == 1) {
            tag = cameraClips.iterator().next().getClip().getTag();
            if (tag == null) {
                tag = new ClipTag();
            }
        }

        // Adds resizing to the style bits taken from the parent shell.
        setShellStyle(parentShell.getStyle() | SWT.RESIZE);
        surveillanceService = PlatformUI.getWorkbench()
                .getService(ISurveillanceService.class);
    }

    /*
     * Set the title and size for the dialog
     */
    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.editClipTags);
        // Starting size of 500 by 300 pixels; the shell can still be resized.
        newShell.setSize(500, 300);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(parent, "com.obmenix.isxc.surveillance.ui.EditTagDialogContextId");
        setHelpAvailable(true);

        final Composite content = new Composite(parent, SWT.NONE);

        content.setLayout(new GridLayout());
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        content.setLayout(layout);

        final Label tagsLabel = new Label(content, SWT.NONE);
        tagsLabel.setText(Messages.tags);
        tagsLabel.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false, 1, 1));

        // SWT.NONE gives an editable combo, so the user may type a new keyword as well as pick one
        // of the service's existing tags.
        tagCombo = new ComboViewer(content, SWT.NONE);
        tagCombo.getCombo().setTextLimit(Text.LIMIT);
        tagCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 1, 1));
        tagCombo.setContentProvider(new ArrayContentProvider());
        tagCombo.setInput(surveillanceService.getAllTags());

        if (tag != null) {
            tagCombo.getCombo().setText(tag.getKeywordsAsString());
        }

        final Label descriptionLabel = new Label(content, SWT.NONE);
        descriptionLabel.setText(Messages.description);
        descriptionLabel.setLayoutData(new GridData(SWT.DEFAULT, SWT.TOP, false, false, 1, 1));
        descriptionValue = new Text(content, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);

        descriptionValue.setTextLimit(65536);
        if (tag != null && tag.getDescription() != null) {
            descriptionValue.setText(tag.getDescription());
        }
        descriptionValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        /* Add the default tab highlighting */
        WidgetUtils.addTabHighlighting(parent);
        return content;
    }

    @Override
    protected void okPressed() {

        final Map<CameraClip, ClipTag> cameraClipMap = new HashMap<CameraClip, ClipTag>();
        
        for(CameraClip clip : cameraClips) {
            
            // A clip with no tag gets a new ClipTag; either way, the same entered values are
            // applied to every clip.
            ClipTag changeTag = clip.getClip().getTag();
            if (changeTag ==  null) {
                changeTag = new ClipTag();
                
            }
            // The combo text is stored whole as a single keyword, not split into several. Each
            // clip's own start and stop times go into its tag.
            changeTag.setKeywords(new String[] { tagCombo.getCombo().getText() });
            changeTag.setDescription(descriptionValue.getText());
            changeTag.setStartTime(clip.getStartTime());
            changeTag.setStopTime(clip.getStopTime());
            
            cameraClipMap.put(clip, changeTag);
        }
       
        // One call covers all clips; with an empty collection the map is empty too.
        surveillanceService.updateTag(cameraClipMap);
       
        super.okPressed();

    }

}
