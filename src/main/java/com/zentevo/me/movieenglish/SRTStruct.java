package com.zentevo.me.movieenglish;

import java.util.List;

/**
 * One subtitle cue: its start time in seconds, its text and its word list.
 */
public class SRTStruct {
	long startTimeSec;
	String lines;
	List<String> words;
}
