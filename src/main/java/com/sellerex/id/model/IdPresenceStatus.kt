/*
 * Models one app's presence for an account as separately timestamped fields, built from protocol
 * Presence and AppStatus messages. parse(List) calls parse(Presence) for each message, which calls
 * parse(AppStatus) for each app, which uses Status.parse. mergePresences combines two per-app maps
 * field by field, so each field keeps whichever side has the newer timestamp. Absent fields stay
 * null and read back through the getters as defaults.
 */
package com.sellerex.id.model

import com.sellerex.websocket.proxy.protocol.presence.AppStatus
import com.sellerex.websocket.proxy.protocol.presence.PresenceStatus
import com.sellerex.websocket.proxy.protocol.presence.Presence
import com.sellerex.websocket.proxy.protocol.presence.StatusEntry

data class IdPresenceStatus(
    val sequenceNumber: Long,
    val _status: WithTimestamp<Status>?,
    val _username: WithTimestamp<String>?,
    val _progress: WithTimestamp<List<String>>?,
    val _score: WithTimestamp<Int>?,
    val _data: Map<String, WithTimestamp<String>>?) {

  /**
   * A missing status reads as OFFLINE, so online is false when nothing is known.
   */
  val status: Status get() = _status?.value ?: Status.OFFLINE
  val username: String? get() = _username?.value
  val progress: List<String>? get() = _progress?.value
  val score: Int? get() = _score?.value
  /**
   * Unlike the getters above, data is computed once at construction from _data.
   */
  val data: Map<String, String>? = _data?.mapValues { it.value.value }

  val online: Boolean
    get() = status != Status.OFFLINE

  companion object {
    private fun <T> maxOrNull(a: WithTimestamp<T>?, b: WithTimestamp<T>?): WithTimestamp<T>? {
      return if (a == null) {
        b
      } else if (b == null) {
        a
      } else {
        // On equal timestamps b wins; with both at 5, b's value is kept.
        if (a.timestamp <= b.timestamp) b else a
      }
    }

    private fun <K, V> mergeMapsWithTimestamps(a: Map<K, WithTimestamp<V>>?,
                                               b: Map<K, WithTimestamp<V>>?
    ): Map<K, WithTimestamp<V>>? {
      if (a == null) return b
      if (b == null) return a

      return (a.keys union b.keys).mapNotNull {
        // Each key comes from a or b, so at least one side supplies a value for maxOrNull.
        val value: WithTimestamp<V> = maxOrNull(a[it], b[it]) ?: return@mapNotNull null
        return@mapNotNull Pair(it, value)
      }.toMap()
    }

    private fun mergePresenceStatuses(a: IdPresenceStatus?, b: IdPresenceStatus?): IdPresenceStatus? {
      if (a == null) return b
      if (b == null) return a

      // The sequence number is maximized on its own, so the result can mix fields from both
      // inputs.
      return IdPresenceStatus(
          sequenceNumber = maxOf(a.sequenceNumber, b.sequenceNumber),
          _status = maxOrNull(a._status, b._status),
          _username = maxOrNull(a._username, b._username),
          _progress = maxOrNull(a._progress, b._progress),
          _score = maxOrNull(a._score, b._score),
          _data = mergeMapsWithTimestamps(a._data, b._data)
      )
    }

    /**
     * A null a means there is no prior state and b is returned as is; apps present in only one map
     * pass through unchanged.
     */
    fun mergePresences(a: Map<IdApp, IdPresenceStatus>?,
                       b: Map<IdApp, IdPresenceStatus>): Map<IdApp, IdPresenceStatus> {
      if (a == null) return b

      return (a.keys union b.keys).mapNotNull {
        val status = mergePresenceStatuses(a[it], b[it]) ?: return@mapNotNull null
        return@mapNotNull Pair(it, status)
      }.toMap()
    }

    fun parse(messages: List<Presence>): Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>> {
      return messages.mapNotNull(::parse).toMap()
    }

    /**
     * Returns null if the account does not parse; apps with an empty or unparseable name are
     * dropped, and for a duplicate app the later entry replaces the earlier in toMap.
     */
    fun parse(message: Presence): Pair<IdSocialAccount, Map<IdApp, IdPresenceStatus>>? {
      val account = IdSocialAccount.parse(message.account) ?: return null

      return Pair(account, message.statusList.mapNotNull { appStatus: AppStatus ->
        val app = appStatus.application
            .takeIf { s -> s.isNotEmpty() }
            ?.let(IdApp::parse)
        val idPresenceStatus = app?.let { parse(appStatus) }
        if (app != null && idPresenceStatus != null) Pair(app, idPresenceStatus) else null
      }.toMap())
    }

    /**
     * Only status and data are filled here; the other fields are null, so a merge keeps any
     * existing values for them.
     */
    fun parse(message: AppStatus): IdPresenceStatus? {
      return IdPresenceStatus(
          sequenceNumber = message.sequenceNumber,
          _status = Status.parse(message.status)?.let { WithTimestamp(value = it, timestamp = message.statusTimestamp) },
          _username = null,
          _progress = null,
          _score = null,
          _data = message.statusesList.map { entry: StatusEntry ->
            Pair(entry.key, WithTimestamp(value = entry.value, timestamp = entry.timestamp))
          }.toMap()
      )
    }
  }

  data class WithTimestamp<T>(val value: T, val timestamp: Long)

  enum class Status {
    OFFLINE,
    ONLINE,
    IN_OPEN_WORLD,
    IN_HUNTER_TRIALS,
    IN_HUNTER_ACADEMY;

    companion object {
      fun parse(status: PresenceStatus): Status? {
        // STATUS_UNKNOWN yields a null _status, which lets a merge keep the other side's status;
        // any unlisted protocol value maps to ONLINE.
        return when (status) {
          PresenceStatus.STATUS_UNKNOWN -> null
          PresenceStatus.STATUS_OFFLINE -> OFFLINE
          PresenceStatus.STATUS_IN_HUNTER_ACADEMY -> IN_HUNTER_ACADEMY
          PresenceStatus.STATUS_IN_HUNTER_TRIALS -> IN_HUNTER_TRIALS
          PresenceStatus.STATUS_IN_OPEN_WORLD -> IN_OPEN_WORLD
          else -> ONLINE
        }
      }
    }
  }
}
