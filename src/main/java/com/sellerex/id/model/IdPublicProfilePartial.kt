/*
 * Builds reduced public profile records, with no QR, link, system or presence fields, either from
 * JSON or from an account alone. The JSON constructor defaults name to null, relationship to
 * Strangers and the block flag to false, and the companion parse uses that constructor to turn a
 * JSON array into a list.
 */
package com.sellerex.id.model

import android.util.Log
import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdPublicProfilePartial(val account: IdSocialAccount,
                                  val name:String?,
                                  val image: ProfileImage,
                                  val relationship: IdRelationshipStatus,
                                  val blockIncomingFriendRequests: Boolean) {
	constructor(data: JSONObject) : this(
		IdSocialAccount.parse(data),
		data.opt("name") as? String,
		ProfileImage.create(data.opt("avatarImage") as? String, data.opt("imageURL") as? String),
		data.optJSONObject("relationship")?.let { IdRelationshipStatus.parseJson(it) } ?: IdRelationshipStatus.Strangers,
		data.opt("blockIncomingFriendRequests") as? Boolean ?: false
	)
	
	/**
	 * Gives a placeholder profile for an account whose details are not known: no name, the Empty
	 * image, Strangers and requests not blocked.
	 */
	constructor(account: IdSocialAccount) : this(
		account,
		null,
		ProfileImage.Empty,
		IdRelationshipStatus.Strangers,
        false
	)
    
    companion object {
    
        // A bad entry, such as an unknown relationship status, is logged and dropped, not fatal.
        fun parse(data: JSONArray): List<IdPublicProfilePartial> {
            val profiles: MutableList<IdPublicProfilePartial> = mutableListOf()
            for (index in 0 until data.length()) {
                val profile: IdPublicProfilePartial? = try {
                    // A non-object element makes optJSONObject return null, so it is skipped
                    // without a log entry, unlike an element that throws one of the three caught
                    // exception types.
                    data.optJSONObject(index)?.let { IdPublicProfilePartial(it) }
                } catch (exception: JSONException) {
                    Log.w("IdPublicProfilePartial", "JSON Parse error " + exception.localizedMessage)
                    null
                } catch (exception: ParseException) {
                    Log.w("IdPublicProfilePartial", "JSON Parse error " + exception.localizedMessage)
                    null
                } catch (exception: IllegalArgumentException) {
                    Log.w("IdPublicProfilePartial", "JSON Parse error " + exception.localizedMessage)
                    null
                }
                profile?.let { profiles.add(it) }
            }
            return profiles
        }
        
    }
    
}
