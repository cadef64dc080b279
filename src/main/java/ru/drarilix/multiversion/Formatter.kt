package ru.drarilix.multiversion

/**
 * Adds nothing to ru.drarilix.common.Formatter: the same formatter under this package's name.
 */
typealias Formatter = ru.drarilix.common.Formatter
