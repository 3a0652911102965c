/*
 * Extension functions that fold an Either into one value, or transform only its Left or Right side
 * and pass the other side's value through; the JvmName sets the Java class name to EitherKt.
 */
@file:JvmName("EitherKt")

package com.sellerex.id.util

inline fun <A, B, C> Either<A, B>.map(
    transformLeft: (A) -> C,
    transformRight: (B) -> C
): C = when (this) {
    is Either.Left -> transformLeft(value)
    is Either.Right -> transformRight(value)
}

/**
 * A Right is rebuilt as a new Right with the same value so that the result can carry the new left
 * type C.
 */
inline fun <A, B, C> Either<A, B>.mapLeft(transform: (A) -> C): Either<C, B> = when (this) {
    is Either.Left -> Either.Left(transform(value))
    is Either.Right -> Either.Right(value)
}

inline fun <A, B, C> Either<A, B>.mapRight(transform: (B) -> C): Either<A, C> = when (this) {
    is Either.Left -> Either.Left(value)
    is Either.Right -> Either.Right(transform(value))
}
