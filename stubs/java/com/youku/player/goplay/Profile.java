/*
 * Stand-in for the video player SDK's profile: the platform it runs on (10001 phone, 10002 pad).
 */
package com.youku.player.goplay;

public class Profile {
    public static int PLANTFORM = 10001;
}
