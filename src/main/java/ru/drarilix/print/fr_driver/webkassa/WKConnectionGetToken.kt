/*
 * Private suspending wrapper on WKConnection that just delegates to getToken.
 */
package ru.drarilix.print.fr_driver.webkassa

private suspend fun WKConnection.getTokenResume() = getToken()
