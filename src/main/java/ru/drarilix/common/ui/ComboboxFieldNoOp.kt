/*
 * Do-nothing String callback, for callers that require some handler.
 */
package ru.drarilix.common.ui

internal class ComboboxFieldNoOp : (String) -> Unit {

    override fun invoke(it: String) {}
}
