package com.sellerex.id.util

/**
 * block runs only when both values are non-null. A null result is the same whether a value was
 * null or block returned null.
 */
infix fun <T1, T2, R> Pair<T1, T2>.letAllNotNull(block: (T1, T2) -> R): R? {
    return if (this.first != null && this.second != null) {
        block(this.first!!, this.second!!)
    } else {
        null
    }
}

/**
 * This three-value form runs block only when first, second and third are all non-null.
 */
infix fun <T1, T2, T3, R> Triple<T1, T2, T3>.letAllNotNull(block: (T1, T2, T3) -> R): R? {
    return if (this.first != null && this.second != null && this.third != null) {
        block.invoke(this.first!!, this.second!!, this.third!!)
    } else {
        null
    }
}
