/*
 * Stand-in for the video player SDK's playback error.
 */
package com.youku.player.base;

public class GoplayException extends Exception {
}
