package ru.belrorex.documents.orderitem

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A page of the order-line editor's pager (the editor page or the labels page); nothing is bound per position. */
class MainPageHolder(view: View) : RecyclerView.ViewHolder(view)
