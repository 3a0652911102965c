/*
 * Holds a connected game's system name as a value type.
 */
package com.sellerex.id

/**
 * Equality and hashing compare only systemName.
 */
data class IdConnectedGame(val systemName: String)
