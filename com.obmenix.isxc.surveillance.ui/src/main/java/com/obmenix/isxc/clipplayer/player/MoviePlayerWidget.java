/*
 * Plays a clip frame by frame. setClip binds the clip and its cache loader, reads the frame count
 * and shows frame 0. The play button toggles a display timer that calls advance every
 * frameInterval milliseconds until the last frame, and the scale jumps straight to any frame.
 * showFrame is the one path that changes the shown frame: it replaces and disposes the SWT Image
 * and moves the scale. Before setClip, frameCount is 0, so play and the scale do nothing. With the
 * SHOW_TAG_BUTTON style, a button opens the tag editor and then refreshes the tag label.
 */
package com.obmenix.isxc.clipplayer.player;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.model.ISurveillanceCacheLoader;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.commands.OpenEditTagDialogHandler;
import com.obmenix.isxc.surveillance.ui.views.dialogs.MovieDialog;
import com.netbotz.surveillance.model.ClipTag;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

/**
 * Plays a recorded clip: a canvas showing its frames, a play/pause button, a position scale and the
 * clip's tags. Style 2 adds a button that opens the tag editor for the clip.
 */
public class MoviePlayerWidget extends Composite {

	/** Style bit that adds the tag button. */
	public static final int SHOW_TAG_BUTTON = 2;

	private final Canvas canvas;
	private final Button playButton;
	private final Scale positionScale;
	private final Label tagLabel;
	private Button tagButton;

	private CameraClip clip;
	private ISurveillanceCacheLoader loader;
	private int frameCount;
	private int position;
	private Image frameImage;
	private boolean playing;
	/**
	 * A single Runnable is kept so that timerExec(-1, advance) can cancel the pending call; a
	 * fresh method reference would be a different object and would not match.
	 */
	private final Runnable advance = this::advance;

	public MoviePlayerWidget(Composite parent, int style) {
		// The style is not passed to the superclass; it is only read for the tag-button bit.
		super(parent, SWT.NONE);
		// One child holds everything, so whichever layout the owner gives this widget fills it.
		Composite body = new Composite(this, SWT.NONE);
		body.setLayout(new GridLayout(1, false));

		canvas = new Canvas(body, SWT.DOUBLE_BUFFERED | SWT.BORDER);
		canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		canvas.addPaintListener(e -> {
			if (frameImage != null) {
				e.gc.drawImage(frameImage, 0, 0);
			}
		});

		Composite controls = new Composite(body, SWT.NONE);
		controls.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The fourth column exists only when the tag button is added, so the grid has one cell per
		// control.
		controls.setLayout(new GridLayout((style & SHOW_TAG_BUTTON) != 0 ? 4 : 3, false));

		playButton = new Button(controls, SWT.PUSH);
		playButton.setText("Play"); //$NON-NLS-1$
		playButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setPlaying(!playing);
			}
		});

		positionScale = new Scale(controls, SWT.HORIZONTAL);
		positionScale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		positionScale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The scale jumps directly to that frame; during playback, advance carries on from
				// the new position because it reads the position field.
				showFrame(positionScale.getSelection());
			}
		});

		tagLabel = new Label(controls, SWT.NONE);
		tagLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		if ((style & SHOW_TAG_BUTTON) != 0) {
			tagButton = new Button(controls, SWT.PUSH);
			tagButton.setText(Messages.tag);
			tagButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					editTag();
				}
			});
		}

		// On dispose, playback is stopped and the pending timer is cancelled so advance does not
		// run on a disposed widget, and the current Image is released because it holds native
		// resources.
		addDisposeListener(e -> {
			playing = false;
			getDisplay().timerExec(-1, advance);
			if (frameImage != null) {
				frameImage.dispose();
			}
		});
	}

	/** Shows the first frame of the clip, whose frames the loader gives. */
	public void setClip(CameraClip clip, ISurveillanceCacheLoader loader) {
		// Stops the previous clip's playback first so its timer cannot advance the new clip.
		setPlaying(false);
		this.clip = clip;
		this.loader = loader;
		loader.setClip(clip.getClip());
		frameCount = loader.getFrameCount();
		positionScale.setMinimum(0);
		// The scale needs a maximum above its minimum, so a clip of 0 or 1 frame gets a maximum of
		// 1; 120 frames give a range of 0 to 119.
		positionScale.setMaximum(Math.max(1, frameCount - 1));
		showFrame(0);
		// The size hints make the canvas ask for the image's own pixel size.
		if (frameImage != null) {
			GridData data = (GridData) canvas.getLayoutData();
			data.widthHint = frameImage.getBounds().width;
			data.heightHint = frameImage.getBounds().height;
		}
		updateClipAttributes();
	}

	/** Lays out this player's buttons like the dialog's own buttons. */
	public void setDialog(MovieDialog dialog) {
		dialog.layoutDataOnButton(playButton);
		if (tagButton != null) {
			dialog.layoutDataOnButton(tagButton);
		}
	}

	/** Shows the clip's current tags. */
	public void updateClipAttributes() {
		ClipTag tag = clip == null ? null : clip.getClip().getTag();
		tagLabel.setText(tag == null ? Messages.noTags : tag.getKeywordsAsString());
		tagLabel.getParent().layout();
	}

	private void showFrame(int index) {
		// Out-of-range indexes are ignored; with frameCount 0, every index is rejected.
		if (index < 0 || index >= frameCount) {
			return;
		}
		position = index;
		ImageData data = loader.getFrame(index);
		// When the loader has no data for a frame, the previous image stays on screen, but the
		// position and the scale still move.
		if (data != null) {
			if (frameImage != null) {
				frameImage.dispose();
			}
			frameImage = new Image(getDisplay(), data);
			canvas.redraw();
		}
		positionScale.setSelection(index);
	}

	private void setPlaying(boolean play) {
		// Pressing play on the last frame restarts from frame 0; for example, with 50 frames,
		// position 49 is at least 49.
		if (play && position >= frameCount - 1) {
			showFrame(0);
		}
		playing = play && frameCount > 0;
		playButton.setText(playing ? "Pause" : "Play"); //$NON-NLS-1$ //$NON-NLS-2$
		playButton.getParent().layout();
		// Starting playback schedules the first step one interval ahead, and stopping it cancels
		// the pending step with -1.
		getDisplay().timerExec(playing ? frameInterval() : -1, advance);
	}

	private void advance() {
		// Returns early if playback has stopped or the widget is disposed by the time the timer
		// fires.
		if (!playing || isDisposed()) {
			return;
		}
		// Each step schedules the next; after the last frame, playback stops and the button reads
		// Play again.
		if (position + 1 < frameCount) {
			showFrame(position + 1);
			getDisplay().timerExec(frameInterval(), advance);
		} else {
			setPlaying(false);
		}
	}

	/** Milliseconds per frame at the clip's recorded pace. */
	private int frameInterval() {
		// For example, start and stop times 10000 ms apart with 250 frames give 10000 / 250 = 40
		// ms per frame; both max calls keep the result at least 1 and avoid dividing by zero.
		long duration = clip.getClip().getStopTime() - clip.getClip().getStartTime();
		return (int) Math.max(1, duration / Math.max(1, frameCount));
	}

	private void editTag() {
		Map<String, Object> params = new HashMap<>();
		// The handler reads the clips as a list under CLIP_KEY; the event carries only these
		// parameters.
		params.put(OpenEditTagDialogHandler.CLIP_KEY, Collections.singletonList(clip));
		try {
			new OpenEditTagDialogHandler().execute(new ExecutionEvent(null, params, null, null));
		} catch (ExecutionException e) {
			// The tag editor did not open; the tags stay as shown.
		}
		// The label is refreshed whether or not the editor opened.
		updateClipAttributes();
	}
}
