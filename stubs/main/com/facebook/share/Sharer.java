package com.facebook.share;

/**
 * Stand-in for the share dialog's outcome; the game reads nothing from it.
 */
public interface Sharer {
	class Result {
	}
}
