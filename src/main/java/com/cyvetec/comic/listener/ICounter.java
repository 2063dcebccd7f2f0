/*
 * Reads and writes an integer count kept under a string tag.
 */
package com.cyvetec.comic.listener;

public interface ICounter {
	public int getCount(String forTag);

	public void setCount(String forTag, int value);
}
