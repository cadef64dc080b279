/*
 * Inflates the filled_edit_text layout in place of the parent's inflate and binds its
 * TextInputLayout root and text_edit child into bindingLayout. Only the attribute constructor
 * exists, and it passes 0 as the third argument.
 */
package ru.drarilix.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.viewbinding.ViewBindings

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import ru.drarilix.catalog.huawei.R

class FilledTextWidget: OutlinedTextWidget {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    override fun inflate() {
        // The view is inflated unattached and then added explicitly with addView.
        val root = LayoutInflater.from(context).inflate(R.layout.filled_edit_text, this, false)
        addView(root)
        // A layout root that is not a TextInputLayout throws ClassCastException here.
        val layout = root as TextInputLayout
        // A missing text_edit fails with a message naming the resource.
        val textEdit = ViewBindings.findChildViewById<TextInputEditText>(root, R.id.text_edit)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.text_edit))
        bindingLayout = EditTextBinding(layout, textEdit)
    }
}
