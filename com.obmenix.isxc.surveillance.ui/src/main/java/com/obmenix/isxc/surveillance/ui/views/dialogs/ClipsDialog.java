/*
 * Lets the user search recorded camera clips by date, optionally narrowed by a tag, for the
 * cameras of a device group or an explicit set of thumbnails, and then view, tag, export or delete
 * the clips found. Pressing Retrieve opens a cancellable progress dialog and starts a background
 * thread; fetchClips builds a Query on the UI thread and hands it to the surveillance service with
 * this dialog as the listener. The service reports back through the clip-list callbacks, which
 * replace the table input on the UI thread, and through surveillanceUpdate, which closes the
 * progress dialog. Two selection listeners on the table fill the preview area and enable the
 * action buttons according to camera permissions. setStartOffset must be called before the dialog
 * is created, and close() unregisters the listeners the constructor added and cancels any running
 * fetch.
 */
package com.obmenix.isxc.surveillance.ui.views.dialogs;

import com.obmenix.isxc.clipplayer.player.ExportClipHandler;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.model.CameraPermissionHelper;
import com.obmenix.isxc.surveillance.model.ISurveillanceClipListener;
import com.obmenix.isxc.surveillance.model.ISurveillanceListener;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.commands.OpenEditTagDialogHandler;
import com.obmenix.isxc.surveillance.ui.commands.OpenMovieDialogHandler;
import com.obmenix.isxc.surveillance.ui.sorters.CameraLabelSorter;
import com.obmenix.isxc.surveillance.ui.sorters.ClipDurationSorter;
import com.obmenix.isxc.surveillance.ui.sorters.ClipFrameSorter;
import com.obmenix.isxc.surveillance.ui.sorters.ClipTagSorter;
import com.obmenix.isxc.surveillance.ui.sorters.ClipTimeSorter;
import com.obmenix.isxc.surveillance.ui.sorters.HasAudioSorter;
import com.obmenix.isxc.surveillance.ui.sorters.IsSignedSorter;
import com.obmenix.isxc.surveillance.ui.views.providers.CameraLabelLabelProvider;
import com.obmenix.isxc.surveillance.ui.views.providers.ClipDurationLabelProvider;
import com.obmenix.isxc.surveillance.ui.views.providers.ClipsContentProvider;
import com.obmenix.isxc.surveillance.ui.views.providers.FrameNumberLabelProvider;
import com.obmenix.isxc.surveillance.ui.views.providers.HasAudioLabelProvider;
import com.obmenix.isxc.surveillance.ui.views.providers.IsSignedLabelProvider;
import com.obmenix.isxc.surveillance.ui.views.providers.StartTimeLabelProvider;
import com.obmenix.isxc.surveillance.ui.views.providers.TagLabelProvider;
import com.obmenix.isxc.util.TimeUtils;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.RelativeAndRangeTimeComposite;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;
import com.netbotz.model.report.ReportDate;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.ClipTag;
import com.netbotz.surveillance.model.Query;
import com.netbotz.surveillance.model.QueryClipSplit;
import com.netbotz.surveillance.model.QueryDate;
import com.netbotz.surveillance.model.QueryExpression;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceClipList;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Acts as the service's clip listener and general listener, and as the Observer of the date-error
 * list, so errors and results from any of these sources end up in the same title message and
 * table.
 */
public class ClipsDialog extends TitleAreaDialog implements ISurveillanceClipListener, Observer, ISurveillanceListener {
    public static final long BEGINNING_OF_TODAY = 0;

    /**
     * Key name only; nothing in this class reads or writes it.
     */
    public static final String START_OFFSET = "startoffset";
    
    /**
     * The same collection is handed to ClipsContentProvider, so the table and fetchClips both work
     * from the cameras chosen here.
     */
    private final Collection<Thumbnail> thumbnails;
    private DeviceGroup deviceGroup = null;
    private TableViewer viewer;
    private final ObservableErrorList errorList = new ObservableErrorList();
    private final InvalidDateSelectionListener invalidDateSelectionListener = new InvalidDateSelectionListener();
    private ProgressIndicator progressIndicator;
    /**
     * The background thread running fetchClips; onSelection starts a new one only when this is
     * null or finished, and close() interrupts it.
     */
    private Thread fetchThread;
    private Button viewclipButton;
    private Button deleteclipButton;
    private final ISurveillanceService surveillanceService;
    private Button tagSearchButton;
    private ComboViewer tagCombo;
    private Button tagclipButton;
    private Text clipDescription;
    private Label clippic;
    private Image clipImage;
    private final ImageDescriptor defaultImageDescriptor;
    private Button retrieveClipsButton;
    private Button exportClipButton;
    protected IProgressMonitor progressMonitor;
    private ProgressMonitorDialog progressDialog;
    /**
     * refreshTags saves the combo state in these two fields before replacing the combo input and
     * then restores it.
     */
    protected ISelection currentTagComboSelection;
    protected String currentTagComboText;
    private Text clipTagText;
    private RelativeAndRangeTimeComposite datearea;
    /**
     * The normal title-area message, restored by update() once no date error remains.
     */
    private String currentMessage;
    /**
     * Read by createDateArea, so it only has an effect when set before create().
     */
    private Long startOffset;

    /**
     * A DeviceGroup source is expanded into its devices and their thumbnails, and a Thumbnail[] is
     * copied as is. Any other source leaves the list empty, so the message names no camera and
     * fetchClips queries no device.
     */
    public ClipsDialog(IWorkbenchWindow parent, Object source) {
        super(parent.getShell());
        super.setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
        thumbnails = new ArrayList<Thumbnail>();
        surveillanceService = PlatformUI.getWorkbench().getService(ISurveillanceService.class);
        // Both listeners are registered here, before any widget exists, and are removed only in
        // close().
        surveillanceService.addSurveillanceClipListener(this);
        surveillanceService.addSurveillanceListener(this);
        if (source instanceof DeviceGroup) {
            deviceGroup = (DeviceGroup) source;
            Collection<Device> devices = getDeviceService().getDeviceListFromGroup(Arrays.asList(deviceGroup));
            Map<String, Thumbnail> thumbs = surveillanceService.getThumbnails(devices);
            thumbnails.addAll(thumbs.values());
        } else if (source instanceof Thumbnail[]) {
            Thumbnail[] thumbnailArray = (Thumbnail[]) source;
            thumbnails.addAll(Arrays.asList(thumbnailArray));
        } 

        // Loaded once; makeClipPicImage falls back to it whenever there is no preview image.
        defaultImageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.surveillance.ui",
                "resources/images/blank_clip_preview.png");
    }

    /**
     * Sets how far back the date range starts: BEGINNING_OF_TODAY, or milliseconds before now. Null
     * keeps the date area's default.
     */
    public void setStartOffset(Long startOffset) {
        // Must be called before create(), because createDateArea reads the value only while
        // building the widgets.
        this.startOffset = startOffset;
    }

    @Override
    public void create() {
        // super.create() builds the dialog area, so thumbnails and deviceGroup are already final
        // when the message is composed below.
        super.create();
        setTitle(Messages.recordedcameraclips);
        currentMessage = null;
        if (deviceGroup == null) {
            StringBuilder sb = new StringBuilder();
            for (Thumbnail thumb : thumbnails) {
                sb.append(thumb.getTexts().get(Thumbnail.Texts.PodLabel)).append(Messages.seperator);
            }
            // Removes the character left by the last separator; with no thumbnails there is none.
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            currentMessage = NLS.bind(Messages.retreiveclipsfromcamera, sb.toString());
        } else {
            currentMessage = NLS.bind(Messages.retreiveclipsfromcamerasdevicegroup, deviceGroup.getLabel());
        }
        setMessage(currentMessage);
    }

    @Override
    public boolean close() {
        // Assumes the dialog area was built, since datearea is dereferenced here.
        datearea.removeSelectionListener(invalidDateSelectionListener);
        boolean result = super.close();
        // Interrupting the thread alone would not stop a population already handed to the service,
        // so the service is asked to cancel as well.
        if (fetchThread != null && fetchThread.isAlive()) {
            fetchThread.interrupt();
            fetchThread = null;
            surveillanceService.cancelClipsPopulation();

        }
        surveillanceService.removeSurveillanceClipListener(this);
        surveillanceService.removeSurveillanceListener(this);
        // clipImage is created and owned by this dialog, so it is released here together with the
        // shell.
        if (clipImage != null) {
            clipImage.dispose();
        }
        return result;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close is the only bar button. Passing true makes it the default button at first, which
        // createButtonBar then overrides.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The inherited handler only acts on OK and Cancel ids, so Close has to be handled
        // explicitly here.
        super.buttonPressed(buttonId);
        if (IDialogConstants.CLOSE_ID == buttonId) {
            close();
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.recordedcameraclips);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.surveillance.ui.ClipsDialogContextId");

        setHelpAvailable(true);
        // Lets update() turn date errors added by InvalidDateSelectionListener into title-area
        // error messages.
        errorList.addObserver(this);
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(getContentLayout());
        content.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        createDateArea(content);
        // The tag group is placed inside the date area's own group, so date and tag criteria
        // appear as one block.
        createTagArea(datearea.getGroup());
        
        retrieveClipsButton = new Button(content, SWT.PUSH);
        retrieveClipsButton.setText(Messages.retrieveclips);
        retrieveClipsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onSelection();
            }
        });

        // In the one-column content layout, the call order sets the vertical order: table and
        // buttons, then preview, then progress bar.
        setupTableAndButtons(content);
        setupClipOverview(content);
        setupProgressBar(content);

        WidgetUtils.addTabHighlighting(parent);
        return null;
    }

    /**
     * With a start offset, the range runs from a computed start to now. For example, an offset of
     * 3,600,000 gives now minus one hour, and BEGINNING_OF_TODAY (0) gives the start of the
     * current day.
     */
    private void createDateArea(Composite content) {
        datearea = new RelativeAndRangeTimeComposite(content, SWT.NONE);
        datearea.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        datearea.addSelectionListener(invalidDateSelectionListener);
        if (startOffset != null) {
            long now = System.currentTimeMillis();
            datearea.setRange(startOffset.longValue() == BEGINNING_OF_TODAY
                    ? ReportDate.CalendarDate.THISDAY.getStartTime(now) : now - startOffset.longValue(), now);
        }
    }

    private void createTagArea(Composite content) {
        Group timeGroup = new Group(content, SWT.NONE);
        timeGroup.setText(Messages.searchByTag);
        timeGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 25;
        timeGroup.setLayout(gridLayout);
        
        // Ticking the box enables the combo and re-checks whether Retrieve may be pressed, since
        // an empty tag text then blocks retrieval.
        tagSearchButton = new Button(timeGroup, SWT.CHECK);
        tagSearchButton.setText(Messages.tagDescLabel);
        tagSearchButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        tagSearchButton.setSelection(false);
        tagSearchButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                tagCombo.getCombo().setEnabled(tagSearchButton.getSelection());
                toggleRetrieveButton();
            }
        });

        tagCombo = new ComboViewer(timeGroup, SWT.NONE);
        tagCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        tagCombo.getCombo().setEnabled(tagSearchButton.getSelection());
        tagCombo.getCombo().addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                // Makes Enter inside the combo trigger Retrieve rather than whichever button was
                // the default before.
                getShell().setDefaultButton(retrieveClipsButton);
            }
        });

        // Add a content provider.
        tagCombo.setContentProvider(new ArrayContentProvider());
        // Filled with every known tag; refreshTags reloads this list when clips change.
        tagCombo.setInput(surveillanceService.getAllTags());
        // Typing changes whether the text is empty, so the Retrieve state is re-evaluated on each
        // key release.
        tagCombo.getCombo().addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                toggleRetrieveButton();
            }
        });

        tagCombo.getCombo().addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                toggleRetrieveButton();
            }
        });
    }
    
    /**
     * With tag search ticked, retrieval needs a non-empty tag text. A date error keeps the button
     * disabled either way.
     */
    private void toggleRetrieveButton() {
        // For example, with tag search ticked and the combo text "", the button is disabled even
        // when the dates are valid.
        if (datearea.hasError() || (tagSearchButton.getSelection() && tagCombo.getCombo().getText().isEmpty())) {
            retrieveClipsButton.setEnabled(false);
        } else {
            retrieveClipsButton.setEnabled(true);
        }
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control ctrl = super.createButtonBar(parent);
        // Runs after the bar exists, so it replaces Close as the default button: Enter starts a
        // search unless focus moves to a clip (see handleSingleSelection).
        getShell().setDefaultButton(retrieveClipsButton);
        return ctrl;
    }

    private void setupTableAndButtons(Composite content) {
        Composite lowercomposite = new Group(content, SWT.NONE);
        lowercomposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        lowercomposite.setLayout(layout);
        // Multi-selection lets tagging and deletion act on several clips at once; viewing and
        // export act on one.
        viewer = new TableViewer(lowercomposite,
                SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        viewer.setContentProvider(new ClipsContentProvider(thumbnails));
        setupColumns(viewer);
        viewer.getTable().setLinesVisible(true);
        viewer.getTable().setHeaderVisible(true);
        // The enabled state of View stands for the permission check, so double-clicking cannot
        // open a clip the user may not view.
        viewer.addDoubleClickListener(new IDoubleClickListener() {

            public void doubleClick(DoubleClickEvent event) {
                if (viewclipButton.isEnabled()) {
                    IStructuredSelection selection = (IStructuredSelection) event.getViewer().getSelection();
                    openMovieDialog(selection);
                }
            }
        });
        // One listener fills the preview area and the other sets the button states; both react to
        // every selection change.
        viewer.addSelectionChangedListener(new ClipControlPopulationSelectionListener());
        viewer.addSelectionChangedListener(new ClipPermissionSelectionListener());
        setupClipButtons(lowercomposite);
    }

    private void setupProgressBar(Composite content) {
        progressIndicator = new ProgressIndicator(content);
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 2;
        progressIndicator.setLayoutData(gd);
    }

    /**
     * Disposes the previous image before making the new one, so the dialog holds at most one clip
     * image. The caller must put the returned image on the label right away, because the label's
     * old image is already disposed. A null argument uses the blank preview.
     */
    protected Image makeClipPicImage(ImageData imageData) {
        if (clipImage != null && !clipImage.isDisposed()) {
            clipImage.dispose();
        }
        ImageData imgd = imageData;
        if (imageData == null) {
            imgd = defaultImageDescriptor.getImageData();
        }
        clipImage = new Image(getShell().getDisplay(), imgd);
        return clipImage;
    }

    private void setupClipOverview(Composite content) {
        Group overview = new Group(content, SWT.NONE);
        overview.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
        GridLayout overviewLayout = new GridLayout();
        overviewLayout.numColumns = 2;
        overview.setLayout(overviewLayout);
        overview.setText(Messages.clipOverviewTitle);
        
        clippic = new Label(overview, SWT.BORDER);
        clippic.setImage(makeClipPicImage(null));
        // Height hint of 160 * 4 / 5 = 128 pixels.
        clippic.setLayoutData(new GridData(SWT.DEFAULT, 160 * 4 / 5, false, false, 1, 1));
        
        Composite containing = new Composite(overview, SWT.NONE);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        // Height hint of 160 * 3 / 4 = 120 pixels, the same height as the scaled previews
        // (160x120).
        gd.heightHint = 160 * 3 / 4;
        containing.setLayoutData(gd);
        containing.setLayout(new GridLayout());
        clipTagText = new Text(containing, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        clipTagText.setBackground(containing.getBackground());
        clipTagText.setText(Messages.noTags);
        
        GridData tagTextData = new GridData();
        tagTextData.grabExcessHorizontalSpace = true;
        tagTextData.horizontalAlignment = GridData.FILL;
        clipTagText.setLayoutData(tagTextData);
      
        clipDescription = new Text(containing, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
        clipDescription.setBackground(containing.getBackground());
        clipDescription.setText(Messages.noDescription);
        GridData descriptionData = new GridData();
        descriptionData.grabExcessHorizontalSpace = true;
        descriptionData.horizontalAlignment = GridData.FILL;
        
        // remaining height of the overview below the tag line
        descriptionData.heightHint = (160 * 3 / 4) - ((clipTagText.getLineHeight() + 6) + 18);
        clipDescription.setLayoutData(descriptionData);
    }

    private void setupClipButtons(Composite content) {
        Composite buttonsComposite = new Composite(content, SWT.NONE);
        GridData gd = new GridData();
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        buttonsComposite.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        // Zero margins and spacing keep the button column flush with the table.
        layout.marginLeft = layout.marginRight = layout.horizontalSpacing = layout.marginWidth = layout.marginHeight = 0;
        buttonsComposite.setLayout(layout);
        
        viewclipButton = new Button(buttonsComposite, SWT.PUSH);
        viewclipButton.setText(Messages.view);
        setButtonLayoutData(viewclipButton);
        // Every action button starts disabled and is enabled only by
        // ClipPermissionSelectionListener once a clip is selected.
        viewclipButton.setEnabled(false);
        viewclipButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                openMovieDialog(selection);
            }
        });
        
        tagclipButton = new Button(buttonsComposite, SWT.PUSH);
        tagclipButton.setText(Messages.tag);
        setButtonLayoutData(tagclipButton);
        tagclipButton.setEnabled(false);
        tagclipButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                openTagEditDialog(selection);
            }
        });
        
        exportClipButton = new Button(buttonsComposite, SWT.PUSH);
        exportClipButton.setText(Messages.export);
        setButtonLayoutData(exportClipButton);
        exportClipButton.setEnabled(false);
        exportClipButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                exportClip(selection);
            }
        });
        
        deleteclipButton = new Button(buttonsComposite, SWT.PUSH);
        deleteclipButton.setText(Messages.delete);
        setButtonLayoutData(deleteclipButton);
        deleteclipButton.setEnabled(false);
        deleteclipButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                deleteClip(selection);
            }
        });
    }
    
    /**
     * Exports only the first selected clip; the export button is only enabled for a single
     * selection.
     */
    protected void exportClip(IStructuredSelection selection) {
        CameraClip cc = (CameraClip) selection.getFirstElement();
		// The preview image is optional: it is passed to the handler only when the service returns
		// one.
		ImageData previewImage = surveillanceService.getClipPreviewImage(cc.getClip(), cc.getCamera(), true);
		ExportClipHandler handler = new ExportClipHandler();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ExportClipHandler.CLIPS_KEY, cc);
		if (previewImage != null) {
			params.put(ExportClipHandler.IMAGE_DATA_KEY, previewImage);
		}
		// no wizard in this dialog
		params.put("WIZARD_KEY", null);
		// The handler receives the cache loader for the device that owns the clip's camera.
		params.put(ExportClipHandler.CACHELOADER_KEY, surveillanceService.getSurveillanceCacheLoader(cc.getCamera().getSurveillanceDevice(), true, true));
		// Everything the handler needs travels in the parameter map, with no trigger or
		// application context.
		ExecutionEvent ee = new ExecutionEvent(null, params, null, null);
		try {
			handler.execute(ee );
		} catch (ExecutionException e) {
			// Export failures are both shown to the user and logged.
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.obmenix.isxc.surveillance.ui", e.getMessage(), e), StatusManager.SHOW | StatusManager.LOG); //$NON-NLS-1$
		}
    }

    private GridLayout getContentLayout() {
        return new GridLayout(1, true);
    }

    /**
     * Runs on the fetch thread. One device is added per thumbnail, so two cameras on the same
     * device add that device twice.
     */
    protected void fetchClips() {
        final List<SurveillanceDevice> survs = new ArrayList<SurveillanceDevice>();
        for (Thumbnail thumb : thumbnails) {
            survs.add(thumb.getSurveillanceCamera().getSurveillanceDevice());
        }
        final Query q = new Query();
        // Widgets may only be read on the UI thread. syncExec blocks the fetch thread until the
        // query holds the current date and tag choices.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                QueryClipSplit qcs;
                q.setDate(getQueryDate());
                // With tag search on, the query gets a search expression built from the combo text
                // and its own split type. Otherwise it gets a split with a fixed type and value
                // and no expression.
                if (tagSearchButton.getSelection()) {
                    String str = tagCombo.getCombo().getText();
                    if (str != null) {
                        QueryExpression tagExpression = QueryExpression.createSearchExpression(str, -1);
                        q.setExpression(tagExpression);
                        qcs = new QueryClipSplit();
                        qcs.setType(3);
                        q.setClipSplit(qcs);
                    }
                } else {
                    qcs = new QueryClipSplit();
                    qcs.setType(0);
                    qcs.setValue(10000);
                    q.setClipSplit(qcs);
                }
            }
        });

        // Results do not come back from this call; they arrive through the surveillanceClips*
        // callbacks and surveillanceUpdate.
        surveillanceService.populateClips(this, survs, q);

    }

    private void onSelection() {
        // Clears the table so results from an earlier search are not shown while the new one
        // loads.
        viewer.setInput(null);
        try {
            // This dialog's Cancel also cancels population in the service (see
            // LoadingProgressMonitorDialog).
            progressDialog = new LoadingProgressMonitorDialog(getShell());
            progressDialog.setCancelable(true);
            progressDialog.open();
            progressMonitor = progressDialog.getProgressMonitor();
            // The total is UNKNOWN, so the monitor shows indeterminate progress until
            // surveillanceUpdate closes it.
            progressMonitor.beginTask(Messages.progressmessage, IProgressMonitor.UNKNOWN);
            Runnable fetcher = new Runnable() {
                public void run() {
                    fetchClips();
                }
            };
            // A new thread is started only when no earlier fetch is still running; the progress
            // dialog is opened either way.
            if (fetchThread == null || !fetchThread.isAlive()) {
                fetchThread = new Thread(fetcher, "Fetching clips");
                fetchThread.start();
            }
        } catch (Exception e1) {
            StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.obmenix.isxc.surveillance.ui", e1.getMessage(), e1), StatusManager.SHOW | StatusManager.LOG); //$NON-NLS-1$
        }
    }

    /**
     * The range mode uses the chosen start and end times. The relative mode resolves the selected
     * period against server time, or local time if that fails. If neither mode applies, or no
     * relative period is chosen, start and stop stay unset.
     */
    private QueryDate getQueryDate() {
        QueryDate queryDate = new QueryDate();
        queryDate.setType(1);
        if (datearea.useRange()) {
            long startTime = getStartTime();
            long endTime = getEndTime();
            // Equal start and end would make an empty range, so the end is moved with
            // TimeUtils.roundToNextMidnight.
            if (startTime == endTime) {
                endTime = TimeUtils.roundToNextMidnight(endTime);
            }
            queryDate.setStartTime(getStartTime());
            queryDate.setStopTime(endTime);
        } else if (datearea.useRelative()) {
            ReportDate reportDate = datearea.getRelativeSelection();
            if (reportDate != null) {
                ICommandService commandService = PlatformUI.getWorkbench().getService(
                        ICommandService.class);
                Command command = commandService.getCommand("com.obmenix.isxc.settings.model.getservertimecommand");
                Long date = null;
                try {
                    // Any failure of the server-time command is ignored and leaves date null, so
                    // local time is used instead.
                    date = (Long) command.executeWithChecks(new ExecutionEvent());
                } catch (Exception e) {
                }
                if (date == null) {
                    // Get the local time
                    date = System.currentTimeMillis();
                }
                queryDate.setStartTime(reportDate.getStartTime(date));
                queryDate.setStopTime(reportDate.getEndTime(date));
            }
        }
        return queryDate;
    }

    /**
     * The four arrays are parallel: index i gives column i its label provider, title, width and
     * sorter, so all four must keep the same length and order.
     */
    private void setupColumns(TableViewer viewer) {
        ColumnLabelProvider[] clps = new ColumnLabelProvider[] { new CameraLabelLabelProvider(),
                new StartTimeLabelProvider(), new ClipDurationLabelProvider(), new FrameNumberLabelProvider(),
                new TagLabelProvider(), new IsSignedLabelProvider(), new HasAudioLabelProvider() };
        String[] titles = new String[] { Messages.cameraheader, Messages.starttimeheader, Messages.durationheader,
                Messages.framesheader, Messages.tagColumnName, Messages.signedColumnName, Messages.hasAudioColumnName };
        int[] widths = new int[] { 150, 150, 150, 50, 150, 75, 75 };
        AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] { new CameraLabelSorter(),
                new ClipTimeSorter(), new ClipDurationSorter(), new ClipFrameSorter(), new ClipTagSorter(),
                new IsSignedSorter(), new HasAudioSorter() };
        for (int i = 0; i < clps.length; i++) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);
            TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(), sorters[i],
                    SWT.DOWN, false);
            // Only the first (camera) column is chosen as the initial sort column.
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    /**
     * Passes only the first selected clip as the event's application context. Handler failures are
     * ignored here.
     */
    private void openMovieDialog(IStructuredSelection selection) {
        if (selection.getFirstElement() instanceof CameraClip) {
            IHandler handler = new OpenMovieDialogHandler();
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                handler.execute(new ExecutionEvent(null, map, selection.getFirstElement(), null));
            } catch (ExecutionException e) {
            }
        }
    }

    private void openTagEditDialog(IStructuredSelection selection) {
        if (selection.getFirstElement() instanceof CameraClip) {
            OpenEditTagDialogHandler oetdh = new OpenEditTagDialogHandler();
            Map<String, Collection<CameraClip>> params = new HashMap<String, Collection<CameraClip>>();
            // The whole selection list goes under CLIP_KEY, so several clips are tagged together;
            // this fits handleMultiSelection keeping Tag enabled.
            params.put(OpenEditTagDialogHandler.CLIP_KEY, selection.toList());
            ExecutionEvent ee = new ExecutionEvent(null, params, null, null);
            try {
                oetdh.execute(ee);
            } catch (ExecutionException e) {
            }
        }

    }

    /**
     * Nothing is deleted unless the user confirms. Only the first element is type-checked, and
     * then each selected element is cast to CameraClip and its Clip is collected into a single
     * service call.
     */
    private void deleteClip(IStructuredSelection selection) {
        if (selection.getFirstElement() instanceof CameraClip) {
            if (WidgetUtils.openConfirmWarning(getShell(), Messages.deleteTitle, Messages.deleteMessage)) {
                List<Clip> selectedClips = new ArrayList<Clip>();
                Iterator<?> iterator = selection.iterator();
                while (iterator.hasNext()) {
                    selectedClips.add(((CameraClip) iterator.next()).getClip());
                }
                surveillanceService.deleteClips(selectedClips);
            }
        }
    }

    /**
     * When an error issue arises, it is relayed out to the message space.
     */
    public void update(Observable observable, Object object) {
        // Only notifications without an argument are handled. With errors present, the first value
        // in the error map's iteration order is shown as an error; with none, the normal message
        // returns.
        if (object == null) {
            if (errorList.getErrors().size() > 0) {
                Collection<String> values = errorList.getErrors().values();
                Object[] array = values.toArray();
                setMessage((String) array[0], IMessageProvider.ERROR);
            } else {
                setMessage(currentMessage);
            }
        }
    }

    /**
     * When we update the table, we want to preserve the selection to the best
     * of our ability.
     * 
     * @param sel
     *            - the old selection.
     */
    protected void preserveInput(ISelection sel) {
        if (sel == null || sel.isEmpty()) {
            return;
        } else {
            // Only the first old selected clip is restored. It is matched by camera id and start
            // time, not by identity, so it is found again even if the new input holds a different
            // object for it.
            CameraClip selected = (CameraClip) ((StructuredSelection) sel).getFirstElement();
            TableItem[] items = viewer.getTable().getItems();
            for (int i = 0; i < items.length; i++) {
                CameraClip clip = (CameraClip) items[i].getData();
                if (selected.getClip().getCameraId().equals(clip.getClip().getCameraId())
                        && selected.getClip().getStartTime() == clip.getClip().getStartTime()) {
                    viewer.setSelection(new StructuredSelection(clip));
                    return;
                }
            }
        }
    }

    private long getStartTime() {
        return datearea.getStartTime();
    }

    private long getEndTime() {
        return datearea.getEndTime();
    }

    private IDeviceService getDeviceService() {
        return PlatformUI.getWorkbench().getService(IDeviceService.class);
    }

    private IDeviceGroupService getDeviceGroupModel() {
        return PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
    }

    private class LoadingProgressMonitorDialog extends ProgressMonitorDialog {
        public LoadingProgressMonitorDialog(Shell parent) {
            super(parent);
        }

        /**
         * Cancels population in the service before the default cancel handling, so the service
         * stops producing results for this search.
         */
        @Override
        protected void cancelPressed() {
            surveillanceService.cancelClipsPopulation();
            super.cancelPressed();
        }
    }

    private class InvalidDateSelectionListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            // The date area's error is stored under its id, so correcting the dates removes
            // exactly that entry and update() restores the normal message.
            if (datearea.hasError()) {
                errorList.addError(datearea.getErrorId(), datearea.getErrorMessage());
                retrieveClipsButton.setEnabled(false);
            } else {
                errorList.removeError(datearea.getErrorId());
                retrieveClipsButton.setEnabled(true);
            }
        }
    }

    private class ClipControlPopulationSelectionListener implements ISelectionChangedListener {

        public void selectionChanged(SelectionChangedEvent event) {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            // With nothing selected, the tag, description and preview return to their
            // placeholders.
            if (selection.isEmpty()) {
                // nothing selected
                clipTagText.setText(Messages.noTags);
                clipDescription.setText(Messages.noDescription);
                clippic.setImage(makeClipPicImage(null));
            } else {
                CameraClip cc = (CameraClip) selection.getFirstElement();
                // The preview is scaled to the label's 160x120 size. When no preview comes back,
                // the label keeps its previous image.
                ImageData imageData = surveillanceService.getClipPreviewImage(cc.getClip(), cc.getCamera());
                if (imageData != null) {
                    clippic.setImage(makeClipPicImage(imageData.scaledTo(160, 120)));
                }
                // A clip without a tag shows the same placeholders as an empty selection.
                ClipTag tag = cc.getClip().getTag();
                if (tag == null) {
                    clipDescription.setText(Messages.noDescription);
                    clipTagText.setText(Messages.noTags);
                } else {
                    clipDescription.setText(tag.getDescription());
                    clipTagText.setText(tag.getKeywordsAsString());
                }
            }
        }
    }

    /**
     * Listens to the viewer and enables the clip buttons according to the
     * permissions on the selected cameras.
     */
    private class ClipPermissionSelectionListener implements ISelectionChangedListener {
        private CameraPermissionHelper helper;

        public ClipPermissionSelectionListener() {
            // One helper is built per listener and reused for every selection change.
            helper = new CameraPermissionHelper(getDeviceService(), getDeviceGroupModel());
        }

        public void selectionChanged(SelectionChangedEvent event) {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            List<SurveillanceCamera> cameras = getSurveillanceCameras(selection);
            // A selection holding no CameraClip disables all four actions.
            if (cameras.isEmpty()) {
                viewclipButton.setEnabled(false);
                deleteclipButton.setEnabled(false);
                tagclipButton.setEnabled(false);
                exportClipButton.setEnabled(false);
            } else if (cameras.size() > 1) {
                handleMultiSelection(cameras);
            } else {
                handleSingleSelection(cameras.iterator().next());
            }
        }

        private List<SurveillanceCamera> getSurveillanceCameras(IStructuredSelection selection) {
            List<SurveillanceCamera> cameras = new ArrayList<SurveillanceCamera>();
            for (Object obj : selection.toList()) {
                if (obj instanceof CameraClip) {
                    SurveillanceCamera camera = ((CameraClip) obj).getCamera();
                    cameras.add(camera);
                }
            }
            return cameras;
        }

        /**
         * Admins get every action. Otherwise view and export need PERM_SURV_VIEW, tag needs
         * PERM_SURV_TAG and delete needs PERM_SURV_CONFIG on this camera.
         */
        private void handleSingleSelection(SurveillanceCamera camera) {
            Set<Permission> permissions = helper.getPermissionsForCamera(camera);
            tagclipButton.setEnabled(isAdmin() || permissions.contains(Permission.PERM_SURV_TAG));
            viewclipButton.setEnabled(isAdmin() || permissions.contains(Permission.PERM_SURV_VIEW));
            deleteclipButton.setEnabled(isAdmin() || permissions.contains(Permission.PERM_SURV_CONFIG));
            exportClipButton.setEnabled(isAdmin() || permissions.contains(Permission.PERM_SURV_VIEW));
            // With a clip selected, Enter opens it instead of starting a new search.
            getShell().setDefaultButton(viewclipButton);
        }

        private boolean isAdmin() {
            return ServerConnectionData.getInstance().getUser().isAdmin();
        }

        /**
         * Delete needs config permission on every selected camera. For example, with three clips
         * where two cameras have PERM_SURV_CONFIG, 2 != 3 and delete stays off unless the user is
         * an admin. View and export always stay off, and tag always stays on.
         */
        private void handleMultiSelection(List<SurveillanceCamera> cameras) {
            Collection<SurveillanceCamera> camerasWithConfigPermissions = helper.filterCamerasOnPermissions(cameras,
                    new Permission[] { Permission.PERM_SURV_CONFIG });
            boolean canDeleteSelection = camerasWithConfigPermissions.size() == cameras.size();
            deleteclipButton.setEnabled(isAdmin() || canDeleteSelection);
            viewclipButton.setEnabled(false);
            tagclipButton.setEnabled(true);
            exportClipButton.setEnabled(false);
        }
    }

    /**
     * Added and removed lists are handled the same way: the received list becomes the table's
     * whole input.
     */
    public void surveillanceClipsAdded(final List<SurveillanceClipList> surveillanceClips) {
        updateClipViewer(surveillanceClips);
    }

    public void surveillanceClipsRemoved(final List<SurveillanceClipList> surveillanceClips) {
        updateClipViewer(surveillanceClips);
    }

    public void surveillanceClipsUpdated(final List<SurveillanceClipList> surveillanceClips) {
        // Callbacks may come from a non-UI thread, so widget work is posted to the display. An
        // update only re-reads the rows already shown.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (!viewer.getControl().isDisposed()) {
                    viewer.refresh();
                }
                refreshTags();
            }
        });
    }

    /**
     * The table may already be disposed when the posted work runs after the dialog closes. The tag
     * combo is refreshed regardless, as refreshTags checks disposal itself.
     */
    private void updateClipViewer(final List<SurveillanceClipList> surveillanceClips) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (!viewer.getControl().isDisposed()) {
                    ISelection sel = viewer.getSelection();
                    // Replacing the input drops the selection, so it is captured first and
                    // restored by preserveInput.
                    viewer.setInput(surveillanceClips);
                    preserveInput(sel);
                }
                refreshTags();
            }
        });
    }

    /**
     * Called when population finishes. progressMonitor is null until the first retrieval, and the
     * progress dialog is only closed when one was opened.
     */
    public void surveillanceUpdate() {
        Display.getDefault().asyncExec(new Runnable() {
            
            public void run() {
                // The indicator is part of the dialog area and may be gone if the dialog closed
                // first.
                if (!progressIndicator.isDisposed()) {
                    progressIndicator.sendRemainingWork();
                    progressIndicator.done();
                }
                if (progressMonitor != null) {
                    progressMonitor.done();
                    // Also closes the dialog stored by the latest onSelection call.
                    progressDialog.close();
                }
            }
        });
    }

    /**
     * setInput would lose the user's choice, so it is saved first. A typed text that is not in the
     * list (for example "door") has an empty selection and is restored as text; a listed tag is
     * restored as a selection.
     */
    private void refreshTags() {
        if (!tagCombo.getCombo().isDisposed()) {
            currentTagComboSelection = tagCombo.getSelection();
            if (currentTagComboSelection.isEmpty()) {
                currentTagComboText = tagCombo.getCombo().getText();
            }
            tagCombo.setInput(surveillanceService.getAllTags());
            if (currentTagComboSelection.isEmpty()) {
                tagCombo.getCombo().setText(currentTagComboText);
            } else {
                tagCombo.setSelection(currentTagComboSelection);
            }
        }
    }
}
