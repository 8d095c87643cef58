/* Stand-in for the appliance vendor's library (com.netbotz): an appliance's variables. */
package com.netbotz.parser;

import java.util.ArrayList;
import java.util.List;

import com.netbotz.parser.variable.Variable;

/** The variables (sensors, ports, cameras, audio) an appliance reports. */
public class VariableSet {
	private final List<Variable> vars;

	public VariableSet(List<Variable> vars) {
		this.vars = new ArrayList<Variable>(vars);
	}

	/** All variables that are instances of the given class, in set order. */
	public <T> List<T> getVariableList(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Variable v : vars) {
			if (type.isInstance(v)) {
				result.add(type.cast(v));
			}
		}
		return result;
	}

	/** The variable with that id, or null. */
	public Variable getVariable(String id) {
		for (Variable v : vars) {
			if (v.getId().equals(id)) {
				return v;
			}
		}
		return null;
	}
}
