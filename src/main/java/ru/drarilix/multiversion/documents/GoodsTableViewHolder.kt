/*
 * Looks up the views of one goods table row layout once, so binding can reuse them. Views the
 * layout may lack are nullable. The init block hooks the photo pager once per holder. On each page
 * selection it passes the bound row and the page index to pageChanged, then records that index.
 */
package ru.drarilix.multiversion.documents

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.photo.AsyncImageView

class GoodsTableViewHolder(
    val contextDrariLix: DrariLixContext,
    val layout: ViewGroup,
    val uriPhotoRoot: Uri?,
    val pageChanged: ((GoodRow, Int) -> Unit)?) : RecyclerView.ViewHolder(layout) {

    val textTitle: TextView? = layout.findViewById(R.id.textTitle)
    val cells = arrayOf<TextView>(
        layout.findViewById(R.id.textCell1),
        layout.findViewById(R.id.textCell2),
        layout.findViewById(R.id.textCell3),
        layout.findViewById(R.id.textCell4),
        layout.findViewById(R.id.textCell5),
        layout.findViewById(R.id.textCell6),
        layout.findViewById(R.id.textCell7),
        layout.findViewById(R.id.textCell8),
        layout.findViewById(R.id.textCell9),
        layout.findViewById(R.id.textCell10)
    )
    val column1: View? = layout.findViewById(R.id.layout1)
    val column2: View? = layout.findViewById(R.id.layoutWide)
    val checkMark: CheckBox? = layout.findViewById(R.id.checkMark)
    val imagePhoto: AsyncImageView? = layout.findViewById(R.id.imagePhoto)
    val buttonPreview: View? = layout.findViewById(R.id.buttonPreview)

    val pagerPhoto: ViewPager2? = layout.findViewById<ViewPager2>(R.id.pagerPhoto)
    /**
     * Set by the code that binds this holder. Page selections that arrive while it is null are not
     * forwarded and leave indexImage unchanged.
     */
    var row: GoodRow? = null
    /**
     * The last photo page selected while a row was bound.
     */
    var indexImage = 0

    init {
        pagerPhoto?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(indexImage: Int) {
                row?.let {
                    pageChanged?.invoke(it, indexImage)
                    this@GoodsTableViewHolder.indexImage = indexImage
                }
            }
        })
    }
}
