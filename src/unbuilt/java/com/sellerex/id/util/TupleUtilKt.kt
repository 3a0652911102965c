package com.sellerex.id.util

import g9.t_2

import q9.n_2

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
 * This three-value form runs block only when d(), e() and f() are all non-null.
 */
infix fun <T1, T2, T3, R> t_2<T1, T2, T3>.letAllNotNull(block: n_2<T1, T2, T3, R>): R? {
    return if (this.d() != null && this.e() != null && this.f() != null) {
        block.invoke(this.d()!!, this.e()!!, this.f()!!)
    } else {
        null
    }
}
