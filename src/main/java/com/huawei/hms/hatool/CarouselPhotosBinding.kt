package com.huawei.hms.hatool

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView

/** The app's view holder of layout carousel_photos (CarouselPhotosWidget): the camera button and the photo carousel. */
class CarouselPhotosBinding(@JvmField val buttonTakePhoto: Button, @JvmField val carouselRecyclerView: RecyclerView)
