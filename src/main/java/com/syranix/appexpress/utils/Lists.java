/*
 * Creates an empty ArrayList with its element type inferred from the call.
 */
package com.syranix.appexpress.utils;

import java.util.ArrayList;

/**
 * List helpers.
 */
public class Lists {

	public static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}
}
