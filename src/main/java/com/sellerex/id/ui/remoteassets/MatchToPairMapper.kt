/*
 * Turns a match into the pair of its groups 1 and 2, so "[Hi]${bold}" gives ("Hi", "${bold}").
 */
package com.sellerex.id.ui.remoteassets

internal object MatchToPairMapper : (MatchResult) -> Pair<String, String> {
    override fun invoke(matchResult: MatchResult): Pair<String, String> {
        return matchResult.groupValues[1] to matchResult.groupValues[2]
    }
}
