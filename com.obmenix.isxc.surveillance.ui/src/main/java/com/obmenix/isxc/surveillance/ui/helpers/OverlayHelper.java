package com.obmenix.isxc.surveillance.ui.helpers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;

/**
 * This class intends to add overlay images for a given canvas.
 */
public class OverlayHelper {
	/**
	 * Default draw position, in canvas pixels, for registrations made without coordinates.
	 */
	private static final int DEFAULT_X_OFFSET = 20;
	private static final int DEFAULT_Y_OFFSET = 20;

	private final Canvas canvas;
	private final OverlayPaintListener paintListener;
	private Map<ImageDescriptor, Image> cache;
	private Map<String, OverlayDescriptor> registrations;

	/**
	 * Creates an instance of OverlayHelper which will actively paint the
	 * provided <code>canvas</code> with overlay images.
	 * 
	 * @param canvas
	 *            to be actively painted. It cannot be null.
	 */
	public OverlayHelper(final Canvas canvas) {
		Assert.isNotNull(canvas);

		this.canvas = canvas;

		this.paintListener = new OverlayPaintListener();
		// The listener is attached once here and detached only in dispose.
		this.canvas.addPaintListener(this.paintListener);

		this.cache = new HashMap<ImageDescriptor, Image>();
		this.registrations = new HashMap<String, OverlayDescriptor>();
	}

	/**
	 * Registers an image to be drawn over the <code>canvas</code>. Coordinates
	 * not specified and will be initially drawn at (
	 * {@value #DEFAULT_X_OFFSET}, {@value #DEFAULT_Y_OFFSET}).
	 * 
	 * @param imageDescriptor
	 *            image which will be overlaid on the canvas. It cannot be null.
	 * @return a String identification value which will permit enabling or
	 *         disabling the drawing of this image
	 */
	public String registerOverlayImage(final ImageDescriptor imageDescriptor) {
		return this.registerOverlayImage(imageDescriptor, DEFAULT_X_OFFSET, DEFAULT_Y_OFFSET);
	}

	/**
	 * Registers an image to be drawn over the <code>canvas</code> at
	 * coordinates (<code>x</code>, <code>y</code>). The registration starts
	 * disabled.
	 * 
	 * @param imageDescriptor
	 *            image which will be overlaid on the canvas. It cannot be null.
	 * @param x
	 *            left side of image position
	 * @param y
	 *            top side of image position
	 * @return a String identification value which will permit enabling or
	 *         disabling the drawing of this image
	 */
	public String registerOverlayImage(final ImageDescriptor imageDescriptor, final int x, final int y) {
		Assert.isNotNull(imageDescriptor);

		// Images are cached per descriptor, so registering the same descriptor twice creates only
		// one image.
		Image image = this.cache.get(imageDescriptor);
		if (image == null) {
			image = imageDescriptor.createImage();
			this.cache.put(imageDescriptor, image);
		}

		// The identifier comes from the cached image's hash code. Registering the same descriptor
		// again gives the same identifier and replaces the earlier position and enabled state with
		// a new, disabled registration.
		final String identifier = "com.obmenix.isxc.surveillance.ui.views.OverlayHelper.identifier@" + image.hashCode(); //$NON-NLS-1$
		this.registrations.put(identifier, new OverlayDescriptor(imageDescriptor, x, y));

		return identifier;
	}

	/**
	 * Enables the given image to be drawn.
	 * 
	 * If the image has not been registered, this call is effectively a
	 * <b>NOP</b>.
	 * 
	 * @param identifier
	 *            value provided by the registerOverlayImage method
	 * @return true if the image was previously registered
	 */
	public boolean enableOverlay(final String identifier) {
		return this.adjustOverlayEnablement(identifier, true);
	}

	/**
	 * Disables the drawing of a given image. If this image is not active, or
	 * this image has not been registered, this call is effectively a <b>NOP</b>.
	 * 
	 * If the image was previously enabled, deactivating it will make it
	 * invisible soon.
	 * 
	 * @param identifier
	 *            value provided by the registerOverlayImage method
	 * @return true if the image was previously registered
	 */
	public boolean disableOverlay(final String identifier) {
		return this.adjustOverlayEnablement(identifier, false);
	}

	/**
	 * Adjusts the enablement of a previously registered image
	 * 
	 * @param identifier
	 *            value provided by the registerOverlayImage method
	 * @param state
	 *            which can be one of {true, false}, {enable, disable}
	 * @return true if the image was previously registered
	 */
	private boolean adjustOverlayEnablement(final String identifier, final boolean state) {
		// An unknown identifier returns false without triggering a redraw.
		final OverlayDescriptor registration = this.registrations.get(identifier);
		if (registration == null) {
			return false;
		}

		registration.enabled = state;

		// redraw only schedules a repaint, so the change appears on the next paint rather than at
		// once.
		this.canvas.redraw();

		return true;
	}

	/**
	 * Disposes every image this helper created and nulls both maps, so the helper must not be used
	 * after this call.
	 */
	public void dispose() {
		// Removal is skipped once the canvas is disposed, because SWT widgets throw when used
		// after disposal.
		if ((this.paintListener != null) && !this.canvas.isDisposed()) {
			this.canvas.removePaintListener(this.paintListener);
		}

		// These images were created by createImage here, so this helper owns their native
		// resources and must release them.
		for (final Image image : this.cache.values()) {
			if ((image != null) && !image.isDisposed()) {
				image.dispose();
			}
		}

		this.cache.clear();
		this.cache = null;

		this.registrations.clear();
		this.registrations = null;
	}

	/**
	 * Paints the enabled overlay images onto the canvas.
	 */
	private class OverlayPaintListener implements PaintListener {

		@Override
		public void paintControl(PaintEvent event) {
			if (!event.widget.isDisposed()) {
				final Collection<OverlayDescriptor> values = OverlayHelper.this.registrations.values();
				// Drawing follows HashMap iteration order, so overlapping overlays have no defined
				// stacking order.
				for (final OverlayDescriptor descriptor : values) {
					if (descriptor.enabled) {
						final Image image = OverlayHelper.this.cache.get(descriptor.imageDescriptor);
						event.gc.drawImage(image, descriptor.x, descriptor.y);
					}
				}
			}
		}

	}

	/**
	 * Support class for collecting the image registration parameters
	 */
	private static class OverlayDescriptor {
		ImageDescriptor imageDescriptor;
		int x;
		int y;
		boolean enabled;

		public OverlayDescriptor(ImageDescriptor imageDescriptor, int x, int y) {
			this.imageDescriptor = imageDescriptor;
			this.x = x;
			this.y = y;
			// Every registration starts disabled; enableOverlay must be called before it is drawn.
			this.enabled = false;
		}
	}
}
