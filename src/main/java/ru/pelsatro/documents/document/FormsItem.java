/*
 * Holds a form's name, a changeable limit that starts at 2, and an enable flag that starts on.
 */
package ru.pelsatro.documents.document;

public final class FormsItem {
    public final String name;
    public int countMax = 2;
    public boolean enable = true;

    public FormsItem(String name) {
        this.name = name;
    }
}
