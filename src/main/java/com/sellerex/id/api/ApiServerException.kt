/*
 * Exception pairing a message with a numeric responseCode that callers can read after catching it.
 */
package com.sellerex.id.api

class ApiServerException(message: String, val responseCode: Int) : Exception(message)
