/*
 * Builds a menu of fixed time spans of 1, 6, 12 and 24 hours, each of which opens clips starting
 * that many hours back. The map keeps insertion order, so the spans appear in ascending order.
 * fill creates one cascade menu item per entry and attaches an OpenClipsListener carrying that
 * span in milliseconds.
 */
package com.obmenix.isxc.surveillance.ui.views.menus;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.actions.CompoundContributionItem;

public class LastHoursCompoundContributionItem extends CompoundContributionItem {

	private final ContributionItem[] contributionArray;
	/**
	 * Maps hours to their menu labels; a LinkedHashMap keeps iteration in the order of the put
	 * calls.
	 */
	private final Map<Integer, String> map;

	private final Item item = null;

	public static final String ID_THUMBNAIL = "com.obmenix.isxc.surveillance.ui.clipslasthours.thumbnail"; //$NON-NLS-1$
	public static final String ID_DEVICEGROUP = "com.obmenix.isxc.surveillance.ui.clipslasthours.devicegroup"; //$NON-NLS-1$
	
	public LastHoursCompoundContributionItem() {
		map = new LinkedHashMap<Integer, String>();
		map.put(Integer.valueOf(1), "1 hour");
		map.put(Integer.valueOf(6), "6 hours");
		map.put(Integer.valueOf(12), "12 hours");
		map.put(Integer.valueOf(24), "24 hours");
		// The array is sized once from the map, so adding an entry to the map also grows the
		// array.
		contributionArray = new ActionContributionItem[map.keySet().size()];
	}

	/*
	 * @see org.eclipse.ui.actions.CompoundContributionItem#getContributionItems()
	 */
	@Override
	protected IContributionItem[] getContributionItems() {
		int i = 0;
		for (Map.Entry<Integer, String> entry : map.entrySet()) {
			contributionArray[i] = new ActionContributionItem(new Action(entry.getValue()
					) { } );
			i++;
		}
		return contributionArray;
	}

	/*
	 * @see org.eclipse.ui.actions.CompoundContributionItem#fill(org.eclipse.swt .widgets.Menu, int)
	 */
	@Override
	public void fill(final Menu menu, int index) {
		// Each key becomes a millisecond offset: 6 gives 60000 × 6 × 60 = 21,600,000. The product
		// is computed in long because the first factor is a long literal.
		for (Map.Entry<Integer, String> entry : map.entrySet()) {
			MenuItem lastHourItem = new MenuItem(menu, SWT.CASCADE);
			lastHourItem.setData(item);
			lastHourItem.setText(entry.getValue());
			// offset in milliseconds for the given number of hours
			lastHourItem.addSelectionListener(new OpenClipsListener(60000L * entry.getKey().intValue() * 60L));
		}
	}
}
