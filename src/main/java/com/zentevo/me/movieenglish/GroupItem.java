/*
 * Holds a count paired with a time string in two public fields.
 */
package com.zentevo.me.movieenglish;

public class GroupItem {
    public int num;
    public String time;

    public GroupItem(int n, String t) {
        num = n;
        time = t;
    }
}
