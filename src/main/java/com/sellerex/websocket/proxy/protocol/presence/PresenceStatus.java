/*
 * Protobuf lite enum for a presence status, mapping wire numbers 0 to 5 to constants. UNRECOGNIZED
 * is used for numbers that this enum does not list, and AppStatus.getStatus turns a null from
 * forNumber into it.
 */
package com.sellerex.websocket.proxy.protocol.presence;

import com.google.protobuf.Internal;

public enum PresenceStatus implements Internal.EnumLite {
  STATUS_UNKNOWN(0),
  STATUS_OFFLINE(1),
  STATUS_ONLINE(2),
  STATUS_IN_OPEN_WORLD(3),
  STATUS_IN_HUNTER_TRIALS(4),
  STATUS_IN_HUNTER_ACADEMY(5),
  UNRECOGNIZED(-1);

  public static final int STATUS_UNKNOWN_VALUE = 0;
  public static final int STATUS_OFFLINE_VALUE = 1;
  public static final int STATUS_ONLINE_VALUE = 2;
  public static final int STATUS_IN_OPEN_WORLD_VALUE = 3;
  public static final int STATUS_IN_HUNTER_TRIALS_VALUE = 4;
  public static final int STATUS_IN_HUNTER_ACADEMY_VALUE = 5;

  /**
   * Lets the protobuf runtime look up values by number through forNumber.
   */
  private static final Internal.EnumLiteMap<PresenceStatus> internalValueMap = new Internal.EnumLiteMap<PresenceStatus>() {
    public PresenceStatus findValueByNumber(int number) {
      return PresenceStatus.forNumber(number);
    }
  };
  private final int value;

  private PresenceStatus(int value) {
    this.value = value;
  }

  public final int getNumber() {
    // UNRECOGNIZED has no wire number, so asking for one throws; AppStatus.setStatus calls
    // getNumber and therefore rejects it too.
    if (this == UNRECOGNIZED) {
      throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
    }
    return value;
  }

  public static PresenceStatus forNumber(int value) {
    switch (value) {
      case 0: return STATUS_UNKNOWN;
      case 1: return STATUS_OFFLINE;
      case 2: return STATUS_ONLINE;
      case 3: return STATUS_IN_OPEN_WORLD;
      case 4: return STATUS_IN_HUNTER_TRIALS;
      case 5: return STATUS_IN_HUNTER_ACADEMY;
      // Any number outside 0 to 5, such as 6 or -1, gives null.
      default: return null;
    }
  }

  public static Internal.EnumLiteMap<PresenceStatus> internalGetValueMap() {
    return internalValueMap;
  }
}
