/*
 * Holds one of two values, Left or Right, and offers nullable accessors and type checks for
 * reading it.
 */
package com.sellerex.id.util

sealed class Either<out A, out B> {

    /**
     * Nothing on the unused side plus covariance lets a Left<A> stand for Either<A, B> with any B.
     */
    data class Left<out A>(val value: A) : Either<A, Nothing>()
    data class Right<out B>(val value: B) : Either<Nothing, B>()

    /**
     * Null both for the other side and for a held null value; isLeft or isRight tells those apart.
     */
    val left: A? get() = (this as? Left<A>)?.value
    val right: B? get() = (this as? Right<B>)?.value

    val isLeft: Boolean get() = this is Left
    val isRight: Boolean get() = this is Right
}
