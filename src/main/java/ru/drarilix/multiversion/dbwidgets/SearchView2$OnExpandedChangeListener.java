/*
 * Declares no methods; it only types the parameter of SearchView2.setOnExpandedChangeListener.
 */
package ru.drarilix.multiversion.dbwidgets;

public interface SearchView2$OnExpandedChangeListener {
}
