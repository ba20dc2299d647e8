/*
 * Callback letting a fragment show or hide its header according to scroll direction.
 */
package com.zalmevik.hiphone.base.listener;

public interface FragmentScrollInterface {
	public void autoShowOrHideHeader(boolean isScrollingUp);
}
