/*
 * Turns the clip lists in a viewer input into CameraClip rows for a table. getElements walks a
 * collection input and expands every SurveillanceClipList into its clips. Each clip is paired with
 * the camera of a thumbnail given at construction, found by matching camera ids. inputChanged
 * refreshes the first selected row of a TableViewer.
 */
package com.obmenix.isxc.surveillance.ui.views.providers;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceClipList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class ClipsContentProvider implements IStructuredContentProvider {
	/**
	 * Searched once per clip to resolve its camera; only the reference is stored, so later changes
	 * to the collection are seen.
	 */
	private final Collection<Thumbnail> thumbnails;

	/**
	 * Constructor.
	 * 
	 * @param thumbnails
	 *            Collection
	 */
	public ClipsContentProvider(Collection<Thumbnail> thumbnails) {
		this.thumbnails = thumbnails;
	}

	/*
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
	}

	/*
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 * java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// refresh the selected element after an input change
		if (viewer instanceof TableViewer) {
			IStructuredSelection ss = (IStructuredSelection) viewer.getSelection();
			// With an empty selection nothing is refreshed.
			if (ss.size() > 0) {
				Object element = ss.getFirstElement();
				((TableViewer) viewer).refresh(element, true, true);
			}
		}
	}

	/*
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		List<CameraClip> cameraclips = new ArrayList<CameraClip>();
		// A non-collection input yields an empty array, and elements inside it that are not a
		// SurveillanceClipList are skipped.
		if (inputElement instanceof Collection) {
			Collection<?> cinputElement = (Collection<?>) inputElement;
			for (Object o : cinputElement) {
				if (o instanceof SurveillanceClipList) {
					SurveillanceClipList cliplist = (SurveillanceClipList) o;
					for (Clip clip : cliplist) {
						SurveillanceCamera cam = getSurveillanceCamera(clip);
						CameraClip cc = new CameraClip(cam, clip);
						cameraclips.add(cc);
					}
				}

			}
		}
		return cameraclips.toArray();
	}

	/**
	 * Returns the camera of the last thumbnail whose device camera id equals the clip's, or null
	 * when none matches. A clip without a match still becomes a row, with a null camera.
	 */
	private SurveillanceCamera getSurveillanceCamera(Clip clip) {
		SurveillanceCamera camera = null;
		for (Thumbnail thumbnail : thumbnails) {
			if (thumbnail.getSurveillanceCamera().getSurveillanceDevice().getCameraId().equals(clip
					.getCameraId())) {
				camera = thumbnail.getSurveillanceCamera();
			}
		}
		return camera;
	}
}
