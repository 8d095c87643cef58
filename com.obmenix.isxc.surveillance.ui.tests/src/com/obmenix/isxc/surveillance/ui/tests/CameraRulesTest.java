/*
 * Checks edge rules of the camera view, using the running workbench and the ManagementServer
 * singleton. Frames tagged with another camera's id are ignored, and Larger and Smaller stop at a
 * camera's own largest and smallest modes, also after a memento restore. Relay button texts change
 * only when a poll reads a new value, and a declined prompt changes nothing. Audio toggles stay
 * disabled when audio cannot be acquired. Views are opened through CameraViewTest's statically
 * imported helpers, and the after-each hook hides every camera view and logs in again, so each
 * test starts from the same site.
 */
package com.obmenix.isxc.surveillance.ui.tests;

import static com.obmenix.isxc.surveillance.ui.tests.CameraViewTest.*;
import static com.obmenix.isxc.surveillance.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Test;

import com.netbotz.camera.CameraMode;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.commands.AbstractStreamAudioAction;
import com.obmenix.isxc.surveillance.ui.commands.StreamAudioInAction;
import com.obmenix.isxc.surveillance.ui.commands.StreamAudioOutAction;
import com.obmenix.isxc.surveillance.ui.views.CameraView;

/**
 * The rules the camera view jobs rest on: frames of other cameras, mode stepping at the ends,
 * relay texts from the polled state and audio without a device helper.
 */
public class CameraRulesTest {

	@AfterEach
	void closeViewsAndReloadSite() throws Exception {
		// Hides the views this test opened and logs in as admin again, so relay values, locks and
		// groups changed here do not carry into the next test.
		closeCameraViewsAndReloadSite();
	}

	@Test
	void framesOfAnotherCameraAreDropped() throws Exception {
		// openWithPicture returns only after cam1 has delivered a frame, so shown is non-null and
		// the identity checks below compare real frames.
		CameraView view = openWithPicture("cam1");
		ImageData shown = frame(view);
		// A 160x120, 24-bit direct-palette picture; only its identity matters, since the checks
		// use assertSame.
		ImageData picture = new ImageData(160, 120, 24, new PaletteData(0xff0000, 0xff00, 0xff));
		// Sent under cam2's id to the cam1 view, so the view must keep the frame it already had.
		view.updateImageData("cam2", null, picture);
		assertSame(shown, frame(view));
		// The same picture under the view's own id must replace the frame.
		view.updateImageData("cam1", null, picture);
		assertSame(picture, frame(view));
	}

	@Test
	void largerAndSmallerStopAtTheCamerasLargestAndSmallestMode() throws Exception {
		CameraView view = open("cam1");
		// sortedModes orders the modes by CameraMode's natural order, so index 0 is the smallest
		// mode and the last index is the largest.
		List<CameraMode> modes = sortedModes("cam1");
		CameraMode smallest = modes.get(0);
		CameraMode largest = modes.get(modes.size() - 1);
		// These checks pin the single-step order the view relies on. For example, with three modes
		// getNext of index 0 gives index 1, and getPrevious of index 2 gives index 1.
		assertEquals(modes.get(1), service().getNext(smallest));
		assertEquals(modes.get(modes.size() - 2), service().getPrevious(largest));
		view.setCameraMode(largest);
		// LARGER at the largest mode must leave the mode unchanged.
		execute(LARGER);
		assertEquals(largest, view.getCameraMode());
		view.setCameraMode(smallest);
		execute(SMALLER);
		assertEquals(smallest, view.getCameraMode());
		// another camera's smallest mode (320x240) is its end too, though cam1 offers 160x120
		CameraMode restSmallest = sortedModes("cam5").get(0);
		assertSame(restSmallest, service().getPrevious(restSmallest));
		// a Rack Camera B view restored at its largest mode (640x480) stays there: 1280x1024 is cam1's
		CameraView cam2 = open("cam2");
		// Index 2 is taken as cam2's largest mode, so this index must change if cam2's list of
		// modes changes.
		CameraMode cam2Largest = sortedModes("cam2").get(2);
		cam2.setCameraMode(cam2Largest);
		// The state is written out as XML text so it can be put back into the part's persisted
		// state below.
		XMLMemento saved = XMLMemento.createWriteRoot("view");
		cam2.saveState(saved);
		StringWriter xml = new StringWriter();
		saved.save(xml);
		// With the old view hidden, the view shown next is a new instance that can only get its
		// mode from the memento.
		page().hideView(cam2);
		EPartService parts = page().getWorkbenchWindow().getService(EPartService.class);
		MPart part = parts.createPart(CameraView.ID);
		// Element id is the view id, a colon and the secondary id, which lets
		// findViewReference(ID, "cam2") find the part below.
		part.setElementId(CameraView.ID + ":cam2");
		part.getPersistedState().put("memento", xml.toString());
		parts.showPart(part, PartState.ACTIVATE);
		CameraView restored = (CameraView) page().findViewReference(CameraView.ID, "cam2").getView(false);
		assertSame(cam2Largest, restored.getCameraMode()); // restored as cam2's own mode
		// ACTIVATE made the restored view the active part, so LARGER runs on it and must not step
		// to a mode that only another camera has.
		execute(LARGER);
		assertSame(cam2Largest, restored.getCameraMode());
	}

	@Test
	void relayTextFollowsThePolledStateAndADeclinedPromptChangesNothing() throws Exception {
		CameraView view = open("cam1");
		Button lock = relayButton(view, "bot1-relay1");
		// With relay value 1 the lock button reads Unlocked, and with value 0 it reads Locked, as
		// the last step shows.
		String unlock = NLS.bind(Messages.setSwitchState, "Rack Door Lock", "Unlocked");
		assertEquals(unlock, lock.getText());
		// Arms a handler that presses No on the switch prompt and collects the prompt's label
		// texts.
		List<String> asked = answer(Messages.switchPrompTitle, IDialogConstants.NO_LABEL);
		lock.notifyListeners(SWT.Selection, new Event());
		// A non-empty list proves the prompt was actually shown before it was declined.
		assertFalse(asked.isEmpty());
		// After a decline the relay stays at 1 and the text is unchanged.
		assertEquals(1, relayValue("bot1-relay1"));
		assertEquals(unlock, lock.getText());
		// switched at the appliance: the next poll shows it
		ManagementServer.getInstance().setSensorValue("bot1", "bot1-relay1", 0);
		// The text changes only through polling, so the test waits up to 5 s for a poll that reads
		// value 0.
		assertTrue(waitUntil(() -> lock.getText().equals(NLS.bind(Messages.setSwitchState, "Rack Door Lock", "Locked")), 5000));
	}

	@Test
	void audioActionsStayDisabledWithoutADeviceHelperAndRestCamerasHaveNone() throws Exception {
		// The lock is taken before the views open, so the audio attempts they start find the
		// camera user already held.
		ManagementServer.getInstance().lockCameraUser("bot1", "another client");
		CameraView locked = open("cam2");
		CameraView offline = open("cam4");
		// Waits until no job named "Aquire audio..." is left. Checking the actions earlier could
		// find them disabled only because an attempt was still running.
		assertTrue(waitUntil(() -> Arrays.stream(Job.getJobManager().find(null))
				.noneMatch(job -> job.getName().startsWith("Aquire audio")), 5000));
		// Runs pending UI events, so enablement changes that the jobs posted reach the actions
		// before they are checked.
		processEvents();
		for (CameraView view : List.of(locked, offline)) {
			assertFalse(toolItem(view, StreamAudioOutAction.class).getAction().isEnabled());
			assertFalse(toolItem(view, StreamAudioInAction.class).getAction().isEnabled());
		}
		// The cam5 view's tool bar holds no audio action of either kind, so toolItem returns null.
		assertNull(toolItem(open("cam5"), AbstractStreamAudioAction.class));
	}
}
