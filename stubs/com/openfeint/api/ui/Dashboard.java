/*
 * Stand-in for the online game service's SDK, which cannot be had: its dashboard. Opening it only
 * counts the openings; there is no service to show.
 */
package com.openfeint.api.ui;

public final class Dashboard {

	/** how often the dashboard was opened while the game runs */
	public static volatile int openings;

	public static void open() {
		// Only counts here; the SDK's open shows the dashboard screen.
		openings++;
	}
}
