/*
 * Returns the current time as a new Date on each call.
 */
package com.zalmevik.hitv.util;

import java.util.Date;

public class CalculateDate {

	public static Date today() {
		return new Date();
	}
}
