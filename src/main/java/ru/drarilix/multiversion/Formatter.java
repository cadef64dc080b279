package ru.drarilix.multiversion;

/**
 * Adds nothing to ru.drarilix.common.Formatter.
 */
public abstract class Formatter extends ru.drarilix.common.Formatter {

}
