/*
 * Exception holding a bearer string, readable through its public property.
 */
package com.sellerex.id.api

class UnauthorizedTokenException(
        val bearer: String
): Exception()
