/*
 * Holds a shared enabled flag; each new instance replaces the static one.
 */
package com.jalnotia.bftool.state;

public final class GlobalState {
	
	public static GlobalState instance = new GlobalState();
		public boolean enabled;

	public GlobalState() {
		this.enabled = false;
		instance = this;
	}
}
