/*
 * Callback given candidate data before a selection; it returns a boolean verdict.
 */
package ru.drarilix.common.widgets;

public interface OnBeforeSelectListener {

    boolean onBeforeSelect(Object data);
}
