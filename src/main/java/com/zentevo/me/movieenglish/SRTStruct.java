package com.zentevo.me.movieenglish;

import java.util.List;

/**
 * One subtitle cue: its start time in milliseconds, its text and its word list.
 */
public class SRTStruct {
	long startTimeMs;
	String lines;
	List<String> words;
}
