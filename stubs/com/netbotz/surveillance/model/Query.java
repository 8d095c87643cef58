/* Stand-in for the appliance vendor's library (com.netbotz): a clip query. */
package com.netbotz.surveillance.model;

/** A clip query: date range, optional tag expression, clip split. */
public class Query {
	private QueryDate date;
	private QueryExpression expression;
	private QueryClipSplit clipSplit;

	public QueryDate getDate() { return date; }
	public void setDate(QueryDate date) { this.date = date; }
	/** The tag expression, or null for no tag condition. */
	public QueryExpression getExpression() { return expression; }
	public void setExpression(QueryExpression expression) { this.expression = expression; }
	public void setClipSplit(QueryClipSplit clipSplit) { this.clipSplit = clipSplit; }
}
