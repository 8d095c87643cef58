/* Stand-in for the appliance vendor's library (com.netbotz): an appliance variable. */
package com.netbotz.parser.variable;

/** A variable of an appliance; prints as its label (its id unless given one). */
public class Variable {
	private final String id;
	private final String label;

	public Variable(String id) {
		this(id, id);
	}

	public Variable(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() { return id; }

	@Override
	public String toString() { return label; }
}
