/*
 * Holds login credentials, a cashbox identifier, an API-service switch and taxpayer and VAT
 * details. Every field defaults to an empty string or false, so an instance can be built with no
 * arguments.
 */
package ru.drarilix.print.fr_driver.webkassa

data class WKSettings(val username: String = "",
                      val password: String = "",
                      val cashbox: String = "",
                      val useApiService: Boolean = false,
                      val taxPayerName: String = "",
                      val taxPayerIN: String = "",
                      val taxPayerVat: Boolean = false,
                      val taxPayerVatSeria: String = "",
                      val taxPayerVatNumber: String = "")
