package com.seldarex.unrar3;

/**
 * Overall progress of an archive task: type 1 carries a percent (current of 100), type 2 a count of
 * entries done (current of total).
 */
public class ArchiveEntry {
	private final int type;
	private final int total;
	private final int current;

	public ArchiveEntry(int type, int total, int current) {
		this.type = type;
		this.total = total;
		this.current = current;
	}

	public int getType() {
		return type;
	}

	public int getTotal() {
		return total;
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Same value as getTotal: the bar's maximum, 100 for type 1 entries.
	 */
	public int getMax() {
		return total;
	}

	/**
	 * Same value as getCurrent.
	 */
	public int getProgress() {
		return current;
	}
}
