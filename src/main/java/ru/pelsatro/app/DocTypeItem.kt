package ru.pelsatro.app

/** One kind of document in the day summary: how many were made today, how many are unsent, their sum. */
data class DocTypeItem(val name: String, val icon: Int, val count: Int, val countNotSent: Int, val sum: Double)
