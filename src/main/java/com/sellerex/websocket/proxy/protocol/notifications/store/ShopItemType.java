/*
 * Protobuf lite enum for the kind of shop item, mapping wire numbers 0 and 1 to constants.
 * UNRECOGNIZED is used for numbers that this enum does not list.
 */
package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.Internal;

public enum ShopItemType implements Internal.EnumLite {
  UNKNOWN(0),
  SEASON_PASS(1),
  UNRECOGNIZED(-1);

  public static final int UNKNOWN_VALUE = 0;
  public static final int SEASON_PASS_VALUE = 1;

  /**
   * Lets the protobuf runtime look up values by number through forNumber.
   */
  private static final Internal.EnumLiteMap<ShopItemType> internalValueMap = new Internal.EnumLiteMap<ShopItemType>() {
    public ShopItemType findValueByNumber(int number) {
      return ShopItemType.forNumber(number);
    }
  };
  private final int value;

  private ShopItemType(int value) {
    this.value = value;
  }

  public final int getNumber() {
    // UNRECOGNIZED has no wire number, so asking for one throws.
    if (this == UNRECOGNIZED) {
      throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
    }
    return value;
  }

  public static ShopItemType forNumber(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return SEASON_PASS;
      // Any other number, such as 2, gives null rather than UNRECOGNIZED.
      default: return null;
    }
  }

  public static Internal.EnumLiteMap<ShopItemType> internalGetValueMap() {
    return internalValueMap;
  }
}
