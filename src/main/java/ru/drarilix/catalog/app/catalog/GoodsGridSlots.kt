package ru.drarilix.catalog.app.catalog

import ru.drarilix.multiversion.dbobjects.GoodUnit

/** The cart handler of a list row whose good is not loaded yet: it does nothing. */
val GoodsGridSlot4: (GoodUnit, Double) -> Unit = { _, _ -> }

/** The click handler of a list row whose good is not loaded yet: it does nothing. */
val GoodsGridSlot5: () -> Unit = {}
