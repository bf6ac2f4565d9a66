/*
 * Declares an empty public class with no fields or methods.
 */
package com.zentevo.me.movieenglish;

public class YDResponse {
}
