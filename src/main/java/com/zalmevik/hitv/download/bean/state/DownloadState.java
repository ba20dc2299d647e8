/*
 * Base of the download states. Identity is the integer stateValue alone, so equals and hashCode
 * treat any two instances with the same value as equal, whatever their subclass or name.
 */
package com.zalmevik.hitv.download.bean.state;

import java.io.Serializable;

public abstract class DownloadState implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int stateValue;
	private final String name;

	protected DownloadState(int stateValue, String name) {
		this.stateValue = stateValue;
		this.name = name;
	}

	public int getStateValue() {
		return stateValue;
	}

	@Override
	public boolean equals(Object o) {
		// The name is ignored, so two states built with the same value but different names are
		// equal and hash alike.
		return o instanceof DownloadState && ((DownloadState) o).stateValue == stateValue;
	}

	@Override
	public int hashCode() {
		return stateValue;
	}

	@Override
	public String toString() {
		return name + "(" + stateValue + ")";
	}
}
