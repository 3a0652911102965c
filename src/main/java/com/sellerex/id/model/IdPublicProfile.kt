/*
 * Turns JSON objects into public profile records and collects them from a JSON array into a list.
 * The secondary constructor reads one object field by field, and the companion parse loops over
 * the array, calls that constructor for each object element and keeps only those that build
 * without one of the caught exceptions.
 */
package com.sellerex.id.model

import android.util.Log
import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdPublicProfile(val account: IdSocialAccount,
                           val name:String?,
                           val image: ProfileImage,
                           val qrCodeUrl: String?,
                           val universalLink: String?,
                           val relationship: IdRelationshipStatus,
                           val availableSystems: List<IdSystem>,
                           val connectedSystems: List<IdConnectedSystem>,
                           val presence: IdPresenceStatusOld?,
                           val blockIncomingFriendRequests: Boolean) {
	@Throws(JSONException::class)
	constructor(data: JSONObject) : this(
		IdSocialAccount.parse(data),
		data.opt("name") as? String,
		ProfileImage.create(data.opt("avatarImage") as? String, data.opt("imageURL") as? String),
        data.opt("qrCodeURL") as? String,
        data.opt("universalLink") as? String,
		data.optJSONObject("relationship")?.let { IdRelationshipStatus.parseJson(it) } ?: IdRelationshipStatus.Strangers,
		IdSystem.parse(data.getJSONArray("availableSystems")),
        IdConnectedSystem.parse(data.getJSONArray("connectedSystems")),
		data.optJSONObject("presence")?.let { IdPresenceStatusOld(it) },
		data.opt("blockIncomingFriendRequests") as? Boolean ?: false
	)
    
    companion object {
    
        fun parse(data: JSONArray): List<IdPublicProfile> {
            val profiles: MutableList<IdPublicProfile> = mutableListOf()
            for (index in 0 until data.length()) {
                val profile: IdPublicProfile? = try {
                    // optJSONObject yields null for an element that is not an object, such as a
                    // string at index 2, so that slot is skipped without any log entry.
                    data.optJSONObject(index)?.let { IdPublicProfile(it) }
                } catch (exception: JSONException) {
                    Log.w("IdPublicProfile", "JSON Parse error " + exception.localizedMessage)
                    null
                } catch (exception: ParseException) {
                    Log.w("IdPublicProfile", "JSON Parse error " + exception.localizedMessage)
                    null
                } catch (exception: IllegalArgumentException) {
                    Log.w("IdPublicProfile", "JSON Parse error " + exception.localizedMessage)
                    null
                }
                profile?.let { profiles.add(it) }
            }
            return profiles
        }
        
    }
    
}
