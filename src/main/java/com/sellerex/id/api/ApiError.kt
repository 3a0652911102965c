/*
 * Exception whose message is the error string, also readable as the error property.
 */
package com.sellerex.id.api

class ApiError(val error: String) : Exception(error)
