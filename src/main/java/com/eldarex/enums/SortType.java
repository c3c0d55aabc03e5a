/*
 * Five named sort orders, with no data or behaviour attached.
 */
package com.eldarex.enums;

public enum SortType {
	DEFAULT,
	POPULAR,
	NEAR_BY,
	COMMING_SOON,
	AMUTA
}
