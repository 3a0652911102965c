/*
 * Holds one avatar image: its raw bytes, its pixel width and height, and the avatar string it was
 * made for. equals and hashCode compare the byte array by content, so two instances built from
 * equal but separate arrays count as equal.
 */
package com.sellerex.id.unity;

import java.util.Arrays;

public final class AvatarImageData {
    private final byte[] data;
    private final int width;
    private final int height;
    private final String avatarString;

    public AvatarImageData(byte[] data, int width, int height, String avatarString) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.avatarString = avatarString;
    }

    /**
     * Uses only its four arguments and takes nothing from this instance, so every field must be
     * passed, even ones that stay the same.
     */
    public final AvatarImageData copy(byte[] data, int width, int height, String avatarString) {
        return new AvatarImageData(data, width, height, avatarString);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AvatarImageData)) return false;

        AvatarImageData that = (AvatarImageData) o;
        // Arrays.equals compares bytes one by one and treats two null arrays as equal.
        return Arrays.equals(this.data, that.data) &&
                this.width == that.width &&
                this.height == that.height &&
                (this.avatarString == null ? that.avatarString == null : this.avatarString.equals(that.avatarString));
    }

    public final String getAvatarString() {
        return avatarString;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        // Hashes by content, as equals compares, so equal objects get equal hashes.
        int result = data != null ? Arrays.hashCode(data) : 0;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (avatarString != null ? avatarString.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString lists every byte, so a large image gives a very long string.
        return "AvatarImageData(data=" + Arrays.toString(data) +
                ", width=" + width +
                ", height=" + height +
                ", avatarString=" + avatarString +
                ')';
    }
}
