/*
 * Protobuf lite enum for the client platform, mapping wire numbers 0 and 1 to constants.
 * UNRECOGNIZED is used for numbers that this enum does not list.
 */
package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.Internal;

public enum Platform implements Internal.EnumLite {
  PLATFORM_UNKNOWN(0),
  PLATFORM_ANDROID(1),
  UNRECOGNIZED(-1);

  public static final int PLATFORM_UNKNOWN_VALUE = 0;
  public static final int PLATFORM_ANDROID_VALUE = 1;

  /**
   * Lets the protobuf runtime look up values by number through forNumber.
   */
  private static final Internal.EnumLiteMap<Platform> internalValueMap = new Internal.EnumLiteMap<Platform>() {
    public Platform findValueByNumber(int number) {
      return Platform.forNumber(number);
    }
  };
  private final int value;

  private Platform(int value) {
    this.value = value;
  }

  public final int getNumber() {
    // UNRECOGNIZED has no wire number, so asking for one throws.
    if (this == UNRECOGNIZED) {
      throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
    }
    return value;
  }

  public static Platform forNumber(int value) {
    switch (value) {
      case 0: return PLATFORM_UNKNOWN;
      case 1: return PLATFORM_ANDROID;
      // Any other number, such as 2, gives null rather than UNRECOGNIZED.
      default: return null;
    }
  }

  public static Internal.EnumLiteMap<Platform> internalGetValueMap() {
    return internalValueMap;
  }
}
