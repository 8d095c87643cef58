/* Stand-in for the appliance vendor's library (com.netbotz): an unsigned 32-bit value. */
package com.netbotz.parser.datatype;

/** An unsigned 32-bit variable value. */
public class UInt32Type {
	private final int value;

	public UInt32Type(int value) { this.value = value; }
	public int intValue() { return value; }

	@Override
	public String toString() { return Integer.toUnsignedString(value); }
}
