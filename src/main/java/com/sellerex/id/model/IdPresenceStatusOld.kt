package com.sellerex.id.model

import com.sellerex.id.SupercellId
import org.json.JSONObject
import java.util.Date

/**
 * Data structure holding user presence status.
 *
 * @property system System identifier.
 * @property username Username within system or null if not available or not present.
 * @property timestamp Presence update epoch time in milliseconds.
 * @property asIdPresenceStatus New style presence model object.
 *
 * @constructor Create data object directly.
 * @param jsonObject JSON object to create from.
 */
data class IdPresenceStatusOld(
    val system: String,
    val username: String?,
    val timestamp: Long = Date().time) {
  /**
   * The timestamp is the construction time, not a JSON field. A JSON null or non-string username
   * becomes null.
   */
  internal constructor(jsonObject: JSONObject) : this(
      system = jsonObject.getString("system"),
      username = jsonObject.opt("username")?.takeIf { it != JSONObject.NULL } as? String
  )

  /**
   * Evaluated once, using the environment configured at construction. It is always ONLINE with
   * sequence number 0.
   */
  val asIdPresenceStatus: Map<IdApp, IdPresenceStatus> = run {
    val app = IdApp(application = system, environment = SupercellId.sharedServices.configuration.environment)
    val presence = IdPresenceStatus(
        sequenceNumber = 0,
        _status = IdPresenceStatus.WithTimestamp(value = IdPresenceStatus.Status.ONLINE, timestamp = timestamp),
        _username = username?.let { IdPresenceStatus.WithTimestamp(value = it, timestamp = timestamp) },
        _progress = null,
        _score = null,
        _data = null
    )

    mapOf(Pair(app, presence))
  }
}
