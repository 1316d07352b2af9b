package ru.zenrenix.www.Storage.Priority;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server's list of priorities for sale, with the version of the rules it came in.
 */
public class Priorities implements Serializable {
	private int version = 0;
	private ArrayList<Priority> priorities;

	public Priorities() {
		priorities = new ArrayList<Priority>(0);
	}

	public Priorities(int count) {
		priorities = new ArrayList<Priority>(count);
	}

	public void add(Priority priority) {
		priorities.add(priority);
	}

	public int size() {
		return priorities.size();
	}

	public Priority get(int index) {
		if (index < 0 || index >= priorities.size())
			return null;

		return priorities.get(index);
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
