/*
 * Saves a photo carousel whenever a selection event fires, by calling save on the widget given at
 * construction.
 */
package ru.pelsatro.dbwidgets

import android.view.View

import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.photo.CarouselPhotosWidget

class SavePhotosListener(private val widget: CarouselPhotosWidget, classId: Int) : OnSelectedListener {

    override fun onSelected(view: View) {
        widget.save()
    }
}
