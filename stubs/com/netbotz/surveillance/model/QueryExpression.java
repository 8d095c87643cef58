/* Stand-in for the appliance vendor's library (com.netbotz): a clip tag search expression. */
package com.netbotz.surveillance.model;

import java.util.Locale;

/** Matches clip tags whose keywords or description contain a text (case-insensitive). */
public class QueryExpression {
	private final String text;

	private QueryExpression(String text) {
		this.text = text.toLowerCase(Locale.ROOT);
	}

	/** A search for the text in keywords and description (field -1 = all fields, the only one used). */
	public static QueryExpression createSearchExpression(String text, int field) {
		return new QueryExpression(text);
	}

	/** Whether a keyword or the description contains the text; a null tag never matches. */
	public boolean matches(ClipTag tag) {
		if (tag == null) {
			return false;
		}
		for (String k : tag.getKeywords()) {
			if (k.toLowerCase(Locale.ROOT).contains(text)) {
				return true;
			}
		}
		return tag.getDescription() != null && tag.getDescription().toLowerCase(Locale.ROOT).contains(text);
	}
}
