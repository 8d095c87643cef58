package com.obmenix.isxc.widgetutils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

/**
 * The current input errors of a form, by id, in the order they arose. Observers are notified (with
 * a null argument) whenever an error is added, changed or removed.
 */
public class ObservableErrorList extends Observable {
	private final Map<String, String> errors = new LinkedHashMap<String, String>();

	/** @return the errors, id to message (read-only) */
	public Map<String, String> getErrors() {
		return Collections.unmodifiableMap(errors);
	}

	public void addError(String id, String message) {
		if (!message.equals(errors.put(id, message))) {
			setChanged();
			notifyObservers(null);
		}
	}

	public void removeError(String id) {
		if (errors.containsKey(id)) {
			errors.remove(id);
			setChanged();
			notifyObservers(null);
		}
	}
}
