/*
 * Renders each camera thumbnail as a cached SWT image and a multi-line text label for a JFace
 * viewer. updateLabel calls getImage and then getText. getImage builds a fresh picture on every
 * call and keys it by camera id in a map. It disposes the previous image for that camera first, so
 * each camera holds at most one live image. The stored image takes one of three looks: plain for a
 * licensed online camera, a crossed placeholder for an offline pod, or a grayed picture with a
 * centred overlay icon otherwise. dispose releases every cached image and the overlay.
 */
package com.obmenix.isxc.surveillance.ui.views.providers;

import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;
import com.obmenix.isxc.surveillance.ui.widgets.SurveillanceListLayout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ThumbnailLabelProvider extends LabelProvider
implements IViewerLabelProvider, ILabelProvider
{
    private final ThumbnailView view;
    /**
     * Holds the Texts constants in their declaration order, which fixes the order of lines in
     * getText.
     */
    private final Thumbnail.Texts[] orders;
    /**
     * Owned by this provider and keyed by camera id. Callers must not dispose a returned image,
     * because the next getImage for that camera disposes it.
     */
    private final Map<String, Image> images;
    private final Image notLicensedOverlay;

    private final ISurveillanceService surveillanceService;
    @SuppressWarnings("unused")
    private int width;
    @SuppressWarnings("unused")
    private int height;
    private final SurveillanceListLayout layout;

    public ThumbnailLabelProvider(final ThumbnailView view,
            final ISurveillanceService surveillanceService,
            final SurveillanceListLayout layout)
    {
        this.view = view;
        this.orders = Thumbnail.Texts.values();
        this.images = new ConcurrentHashMap<>();
        this.surveillanceService = surveillanceService;
        this.layout = layout;
        // Loaded once and reused for every unlicensed thumbnail. It is released only in dispose.
        this.notLicensedOverlay = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.surveillance.ui", "resources/images/nosign_64.png").createImage();
    }

    @Override
    public void updateLabel(final ViewerLabel label, final Object element)
    {
        // The image is computed before the text, so each label update rebuilds the thumbnail
        // image.
        label.setImage(getImage(element));
        label.setText(getText(element));
    }

    @Override
    public void addListener(final ILabelProviderListener listener)
    {
    }

    @Override
    public void dispose()
    {
        // Disposes every cached image before clearing, so no native handle outlives the provider.
        for (final Image image : this.images.values())
        {
            image.dispose();
        }
        this.images.clear();
        this.notLicensedOverlay.dispose();
    }

    @Override
    public boolean isLabelProperty(final Object element, final String property)
    {
        // Returning false means a property change alone never triggers a relabel; only a full
        // update redraws.
        return false;
    }

    @Override
    public void removeListener(final ILabelProviderListener listener)
    {
    }

    @Override
    public Image getImage(final Object element)
    {

        final Thumbnail thumb = (Thumbnail) element;

        // The layout's item image size is used for both the scaled camera data and the canvas, so
        // each thumbnail has the same dimensions.
        final ImageData imgd = thumb.getImageData(
                this.layout.getItemImageSize().x,
                this.layout.getItemImageSize().y
                );
        final Image cameraImage = new Image(Display.getDefault(), imgd);

        Image img = this.images.get(thumb.getCameraId());

        // Releases the earlier image for this camera before a new one replaces it in the map.
        if (img != null && !img.isDisposed())
        {
            img.dispose();
        }

        img = new Image(Display.getDefault(),
                this.layout.getItemImageSize().x,
                this.layout.getItemImageSize().y);

        GC gc = new GC(img);

        gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        gc.fillRectangle(new Rectangle(0,0,img.getBounds().width,img.getBounds().height));

        // center the camera image when it is smaller than the item image
        int x = img.getBounds().width > cameraImage.getBounds().width
                ? (img.getBounds().width-cameraImage.getBounds().width) / 2
                        : img.getBounds().x;

        int y = img.getBounds().height > cameraImage.getBounds().height
                ? (img.getBounds().height-cameraImage.getBounds().height) / 2
                        : img.getBounds().y;

        gc.drawImage(cameraImage, x, y);

        // The camera image has been drawn, so it and the GC are freed now.
        cameraImage.dispose();
        gc.dispose();

        if (thumb.getPod().getStatus().isOffline()) {
            // The offline image is a copy of the composed picture, and drawOffline then paints
            // over all of it.
            final Image offlineImage=new Image(img.getDevice(),img,SWT.IMAGE_COPY);
            img.dispose();
            drawOffline(offlineImage);
            this.images.put(thumb.getCameraId(), offlineImage);
        }else if(thumb.isLicensed()&&(this.surveillanceService==null||this.surveillanceService.hasUsableSurveillanceLicense())){
            this.images.put(thumb.getCameraId(), img);
        }else{
            final Image imgdisabled=new Image(img.getDevice(),img,SWT.IMAGE_COPY);

            // This centres the overlay on the item. For a 160x120 item and a 64x64 overlay, x =
            // 80-32 = 48 and y = 60-32 = 28.
            x = (img.getBounds().width/2) - (this.notLicensedOverlay.getBounds().width/2);
            y = (img.getBounds().height/2) - (this.notLicensedOverlay.getBounds().height/2);

            img.dispose();

            gc = new GC(imgdisabled);
            gc.setAdvanced(true);
            // The gray wash is drawn at alpha 154 of 255, and the overlay is then drawn fainter at
            // alpha 79.
            gc.setAlpha(154);
            gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
            gc.fillRectangle(new Rectangle(0,0,imgdisabled.getBounds().width,imgdisabled.getBounds().height));
            gc.setAlpha(79);
            gc.drawImage(this.notLicensedOverlay, x, y);
            gc.dispose();
            this.images.put(thumb.getCameraId(), imgdisabled);
        }

        // The image is read back from the map, so the result is whichever of the three branches
        // stored it.
        return this.images.get(thumb.getCameraId());
    }

    /**
     * Fills the whole image black, covering the camera picture, then draws both diagonals in gray
     * as an X. It disposes its own GC.
     */
    private void drawOffline(final Image img){
        final GC gc = new GC(img);
        gc.setAdvanced(true);
        gc.setAntialias (SWT.ON);
        final Rectangle bounds=img.getBounds();
        gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        gc.fillRectangle(bounds);
        gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
        gc.drawLine(bounds.x, bounds.y, bounds.x+bounds.width, bounds.y+bounds.height);
        gc.drawLine(bounds.x+bounds.width, bounds.y, bounds.x, bounds.y+bounds.height);
        gc.dispose();
    }

    protected boolean isVisible(final Thumbnail.Texts text)
    {
        return this.view.isVisible(text);
    }

    @Override
    public String getText(final Object element)
    {
        // A null element yields an empty string rather than an exception.
        final StringBuilder sb = new StringBuilder();

        if (element != null)
        {
            final Map<Thumbnail.Texts, String> typeMap = ((Thumbnail) element).getTexts();
            final String sep = Messages.thumbnailseperator;
            final String eof = Messages.eof;

            for (final Thumbnail.Texts text : this.orders)
            {
                // A text is emitted only when the view shows it and the constant allows showing.
                // Each emitted entry is label, separator, value if present, then the end marker. A
                // missing value still produces the label line.
                if (isVisible(text) && (text.isShowable()))
                {
                    sb.append(text.getDisplayLabel()).append(sep);
                    if(typeMap.get(text) != null)
                    {
                        sb.append(typeMap.get(text));
                    }
                    sb.append(eof);
                }
            }
        }
        return sb.toString();
    }
}
