package com.syranix.quotes.shared.io;

/**
 * Hands one object from a screen to the activity it starts (the sharing
 * activities read it with getObjeto()).
 */
public class Communicator {
	private static Object objeto;

	public static void setObjeto(Object o) {
		objeto = o;
	}

	public static Object getObjeto() {
		return objeto;
	}
}
