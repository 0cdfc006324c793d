// Stand-in for the Rong IM SDK's Group (not served): an IM group's id and name.
package io.rong.imlib.model;

public class Group {
	private String id, name;

	public Group(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
