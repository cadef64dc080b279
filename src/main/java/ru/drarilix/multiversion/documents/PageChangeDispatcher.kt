/*
 * Routes ViewPager2 page events to one of two behaviours chosen by classId. With id 1, target is a
 * list of callbacks, and each event is forwarded to every callback in list order. With any other
 * id, target must be an OrderItemActivity2, and page changes move focus to the count editor on
 * page 0 or the barcode layout on page 1. A target that does not match its id fails the cast on
 * the first event.
 */
package ru.drarilix.multiversion.documents

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import java.util.ArrayList
import java.util.ConcurrentModificationException
import ru.drarilix.catalog.huawei.R
import ru.belrorex.documents.orderitem.OrderItemActivity2

class PageChangeDispatcher(private val classId: Int, private val target: Any) :
    ViewPager2.OnPageChangeCallback() {
    /**
     * Builds fan-out mode with an empty list sized for three callbacks.
     */
    constructor() : this(1, ArrayList<ViewPager2.OnPageChangeCallback>(3))

    override fun onPageScrollStateChanged(state: Int) {
        // Only fan-out mode reacts to scroll-state changes.
        when (this.classId) {
            1 -> try {
                for (onPageChangeCallback in target as ArrayList<ViewPager2.OnPageChangeCallback?>) {
                    onPageChangeCallback!!.onPageScrollStateChanged(state)
                }
            } catch (e: ConcurrentModificationException) {
                // Changing the list during iteration raises ConcurrentModificationException, which
                // is rethrown here as IllegalStateException with the cause kept.
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not supported",
                    e
                )
            }

        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        when (this.classId) {
            1 -> try {
                for (onPageChangeCallback in target as ArrayList<ViewPager2.OnPageChangeCallback?>) {
                    onPageChangeCallback!!.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not supported",
                    e
                )
            }

            // Scroll events repeat throughout a swipe. The hasFocus test stops the count editor
            // from requesting focus again each time. Only id 2 reacts here.
            2 -> {
                val activity = target as OrderItemActivity2
                if (position == 0) {
                    val editCount = (activity.binding.pager as ViewPager2)
                        .findViewById<View?>(R.id.EditCount)
                    if (editCount != null && !editCount.hasFocus()) {
                        editCount.requestFocus()
                    }
                } else if (position == 1) {
                    val layoutBarcode = (activity.binding.pager as ViewPager2)
                        .findViewById<View?>(R.id.layoutBarcode)
                    if (layoutBarcode != null) {
                        layoutBarcode.requestFocus()
                    }
                }
            }
        }
    }

    override fun onPageSelected(position: Int) {
        when (this.classId) {
            1 -> try {
                for (onPageChangeCallback in target as ArrayList<ViewPager2.OnPageChangeCallback?>) {
                    onPageChangeCallback!!.onPageSelected(position)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not supported",
                    e
                )
            }

            else -> {
                if (position == 0) {
                    ((target as OrderItemActivity2)
                        .binding.pager as ViewPager2)
                        .findViewById<View?>(R.id.EditCount)
                        ?.requestFocus();
                }
            }
        }
    }
}
