package ru.drarilix.multiversion

import ru.drarilix.common.widgets.OnSelectedListener

/** Told when the user picks another route point in a WayPointWidget. */
fun interface IWayPointChange : OnSelectedListener
