/*
 * Holds one entry's name, date, flags and size in public fields; the empty constructor gives an
 * empty name and zero numbers, and toString prints all four.
 */
package com.seldarex.unrar3;

public class FileInfo {
	public String name;
	public int date;
	public int flags;
	public long size;

	public FileInfo() {
		name = "";
		date = 0;
		flags = 0;
		size = 0;
	}
	
	public FileInfo(String name, int date, int flags, long fileSize) {
		this.name = name;
		this.flags = flags;
		this.date = date;
		this.size = fileSize;
	}
	
	@Override
	public String toString() {
		return "name : " + name + "; Date : " + date + "; flags : " + flags + "; size : " + size;
	}

}
