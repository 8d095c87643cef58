/* Stand-in for the appliance vendor's library (com.netbotz): a variable-id value. */
package com.netbotz.parser.datatype;

/** A value naming another variable by its id. */
public class VaridType {
	private final String value;

	public VaridType(String value) { this.value = value; }
	/** The variable id (a String). */
	public Object getValue() { return value; }

	@Override
	public String toString() { return value; }
}
