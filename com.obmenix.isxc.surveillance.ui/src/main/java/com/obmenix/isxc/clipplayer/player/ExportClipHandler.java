package com.obmenix.isxc.clipplayer.player;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.model.ISurveillanceCacheLoader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Exports a clip to a zip file the user chooses: one JPEG entry per frame (from the cache loader)
 * and the preview image as preview.jpg.
 */
public class ExportClipHandler extends AbstractHandler {

	/** Parameter: the {@link CameraClip} to export. */
	public static final String CLIPS_KEY = "CLIPS_KEY"; //$NON-NLS-1$
	/** Parameter: the clip's preview {@link ImageData} (optional). */
	public static final String IMAGE_DATA_KEY = "IMAGE_DATA_KEY"; //$NON-NLS-1$
	/** Parameter: the {@link ISurveillanceCacheLoader} giving the clip's frames. */
	public static final String CACHELOADER_KEY = "CACHELOADER_KEY"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Map<?, ?> params = event.getParameters();
		CameraClip clip = (CameraClip) params.get(CLIPS_KEY);
		ISurveillanceCacheLoader loader = (ISurveillanceCacheLoader) params.get(CACHELOADER_KEY);
		ImageData preview = (ImageData) params.get(IMAGE_DATA_KEY);

		FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.zip" }); //$NON-NLS-1$
		dialog.setFileName(clip.getClip().getId() + ".zip"); //$NON-NLS-1$
		dialog.setOverwrite(true);
		String path = dialog.open();
		if (path == null) {
			return null;
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
			loader.setClip(clip.getClip());
			int count = loader.getFrameCount();
			for (int i = 0; i < count; i++) {
				ImageData frame = loader.getFrame(i);
				if (frame != null) {
					zip.putNextEntry(new ZipEntry(String.format("frame%05d.jpg", i))); //$NON-NLS-1$
					writeJpeg(frame, zip);
					zip.closeEntry();
				}
			}
			if (preview != null) {
				zip.putNextEntry(new ZipEntry("preview.jpg")); //$NON-NLS-1$
				writeJpeg(preview, zip);
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new ExecutionException(e.getMessage(), e);
		}
		return null;
	}

	private static void writeJpeg(ImageData data, OutputStream out) {
		ImageLoader imageLoader = new ImageLoader();
		imageLoader.data = new ImageData[] { data };
		imageLoader.save(out, SWT.IMAGE_JPEG);
	}
}
