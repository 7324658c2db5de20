package com.renvozo.gridpuzzle;

/**
 * One filter of the bottom bar: the native filter index, how many parameters it reads, and the
 * parameters as "n,n,...".
 */
public class FilterItem {
	public int filterIndex;
	public int filterCount;
	public String filterParams;

	public FilterItem(int filterIndex, int filterCount, String filterParams) {
		this.filterIndex = filterIndex;
		this.filterCount = filterCount;
		this.filterParams = filterParams;
	}
}
