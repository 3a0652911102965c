package com.sellerex.id.model

/**
 * The wire and parcel names of the relationship statuses.
 */
enum class RelationshipStatusType(private val type: Class<*>) {
    STRANGER(IdRelationshipStatus.Strangers::class.java),
    REQUEST_SENT(IdRelationshipStatus.Acquaintance.RequestSent::class.java),
    REQUEST_RECEIVED(IdRelationshipStatus.Acquaintance.RequestReceived::class.java),
    FRIEND(IdRelationshipStatus.Acquaintance.Friends::class.java);

    fun relatedClass(): Class<*> = type
}
