package ru.pelsatro.communication

/** An exchange error that SendDocThread tells apart: a cancel (isCancel) does not count as an error found. */
class CustomException(message: String?, val isCancel: Boolean) : Exception(message)
