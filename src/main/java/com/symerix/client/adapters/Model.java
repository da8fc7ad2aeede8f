/*
 * Holds one link-account row's state: drag and drop image resource ids, a linked count, the list
 * of linked addresses, and selected and running flags, all through plain getters and setters.
 */
package com.symerix.client.adapters;

import java.util.List;

public class Model {

	private int startDrag;
	private int dropDrag;
	private int linked;
	/**
	 * The constructor and the setter store the given list itself, so changes made through another
	 * reference, such as the reversal in LinkAccountListAdapter, show here.
	 */
	private List<String> emailLinked;
	private boolean selected;
	/**
	 * Boxed, but only ever set from a boolean, so isRunning never unboxes null.
	 */
	private Boolean running;

	public Model(int start, int drop, int linked, List<String> emails) {
		this.startDrag = start;
		this.dropDrag = drop;
		this.linked = linked;
		this.emailLinked = emails;
		selected = false;
		running = false;
	}

	public int getStartDrag() {
		return startDrag;
	}

	public void setStartDrag(int startDrag) {
		this.startDrag = startDrag;
	}

	public int getDropDrag() {
		return dropDrag;
	}

	public void setDropDrag(int dropDrag) {
		this.dropDrag = dropDrag;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int isLinked() {
		return linked;
	}

	public void setLinked(int linked) {
		this.linked = linked;
	}

	public List<String> getEmailLinked() {
		return emailLinked;
	}

	public void setEmailLinked(List<String> emailLinked) {
		this.emailLinked = emailLinked;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRuning(boolean running) {
		this.running = running;
	}

}
