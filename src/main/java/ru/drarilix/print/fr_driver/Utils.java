/*
 * Holds two shared Kotlin regexes: one matches runs of two or more whitespace characters, the
 * other any character that is neither a lowercase letter from а to я nor a space.
 */
package ru.drarilix.print.fr_driver;

import kotlin.text.Regex;

public abstract class Utils {
	public static final Regex reSpaces = new Regex("\\s{2,}");
	public static final Regex reNotChars = new Regex("[^а-я ]");
}
