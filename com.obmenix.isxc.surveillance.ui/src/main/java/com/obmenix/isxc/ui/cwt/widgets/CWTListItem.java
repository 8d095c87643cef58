package com.obmenix.isxc.ui.cwt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * One cell of a {@link CWTList}: paints its image centred at the top and its text (one or more
 * lines) below it. A selected cell is drawn with the selection colours. The element it shows is
 * kept with {@link #setData(Object)}.
 */
public class CWTListItem extends org.eclipse.swt.widgets.Composite {
	private final CWTList list;
	private Image image;
	private String text = "";
	private boolean selected;

	public CWTListItem(CWTList parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.list = parent;
		addPaintListener(e -> paint(e.gc));
		parent.hookItem(this);
	}

	public void setImage(Image image) {
		this.image = image;
		redraw();
	}

	public Image getImage() {
		return image;
	}

	/** Sets the text; line delimiters start new lines. */
	public void setText(String text) {
		this.text = text == null ? "" : text;
		redraw();
	}

	public String getText() {
		return text;
	}

	public boolean isSelected() {
		return selected;
	}

	void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			redraw();
		}
	}

	/** The text as painted and measured: trailing line ends dropped. */
	String getDisplayText() {
		return text.stripTrailing();
	}

	/** The font of the text: smaller in a compact layout. */
	Font getTextFont() {
		return list.getItemFont();
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		CWTListLayout layout = list.getListLayout();
		int margin = layout == null ? 0 : layout.getMargin();
		gc.setBackground(selected ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : list.getBackground());
		gc.fillRectangle(area);
		int textTop = margin;
		if (image != null && !image.isDisposed()) {
			Rectangle bounds = image.getBounds();
			gc.drawImage(image, Math.max(0, (area.width - bounds.width) / 2), margin);
			textTop += bounds.height + margin;
		} else if (layout != null) {
			textTop += layout.getItemImageSize().y + margin;
		}
		gc.setFont(getTextFont());
		gc.setForeground(selected ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : list.getForeground());
		// intersect with the paint clip: a plain setClipping would draw past the list's visible area (GTK)
		gc.setClipping(gc.getClipping().intersection(new Rectangle(margin, 0, Math.max(0, area.width - 2 * margin), area.height)));
		gc.drawText(getDisplayText(), margin, textTop, SWT.DRAW_DELIMITER | SWT.DRAW_TAB | SWT.DRAW_TRANSPARENT);
	}

	/** The height of the text as painted, 0 without text. */
	int getTextHeight() {
		String shown = getDisplayText();
		if (shown.isEmpty()) {
			return 0;
		}
		GC gc = new GC(this);
		try {
			gc.setFont(getTextFont());
			Point extent = gc.textExtent(shown, SWT.DRAW_DELIMITER | SWT.DRAW_TAB);
			return extent.y;
		} finally {
			gc.dispose();
		}
	}
}
