/*
 * Builds avatar images and checks profile names against the remote configuration. Avatars come
 * from three sources: a downloaded bitmap when the link starts with http, a portrait cut from the
 * local portraits.png atlas when the avatar string names an entry, and unknown_user.png otherwise
 * or when loading fails. Assets, downloads and the configuration promise all complete
 * asynchronously, so results come back through callbacks. avatarNames exposes the NAMES list,
 * reordered by SORT_ORDER when that order passes isSaneSortOrder. avatarBackgrounds exposes the
 * GRADIENTS pairs parsed into colours.
 */
package com.sellerex.id.util

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.ProfileImage
import java.nio.ByteBuffer

/**
 * Returns null on an empty list instead of throwing the way random() does.
 */
fun <T> List<T>.randomOrNull(): T? = if (isEmpty()) null else random()

internal object ProfileUtil {

    // Read once when the object is initialized, so it does not follow later configuration changes;
    // validationErrorForProfileName reads the limits on every call.
    val profileNameMaxLength = SupercellId.getRemoteConfigurationListOfIntegers(RemoteConfigurationKey.NAME_LENGTH_LIMITS)?.getOrNull(1)

    private fun isSaneSortOrder(sortOrder: List<Int>, expectedLength: Int): Boolean {
        // Removes duplicates and keeps first occurrences. The distinct count must then equal the
        // name count, and the list must start at 0 and end at the last index. For four names,
        // [0,2,1,3] passes and [2,0,1,3] fails.
        val uniqueList = sortOrder.toSet().toList()
        return uniqueList.size == expectedLength && uniqueList.firstOrNull() == 0 && uniqueList.lastOrNull() == expectedLength - 1
    }

    fun validationErrorForProfileName(name: String): ApiError? {
        val minMaxName = SupercellId.getRemoteConfigurationListOfIntegers(RemoteConfigurationKey.NAME_LENGTH_LIMITS)
        val minLength = minMaxName?.getOrNull(0)
        val maxLength = minMaxName?.getOrNull(1)

        // A blank name fails even with no minimum set, and lengths count UTF-16 chars; with limits
        // [2,15], "A" is too short and a 16-char name is too long.
        if (name.isBlank() || (minLength != null && name.length < minLength)) {
            return ApiError("profile_name_too_short")
        }
        if (maxLength != null && name.length > maxLength) {
            return ApiError("profile_name_too_long")
        }
        return null
    }

    private fun unknownAvatar(view: ImageView?) {
        // Completes asynchronously; a null view does nothing, and a drawable that is not a bitmap
        // clears the image.
        SupercellId.sharedServices.localAssets.getDrawable("unknown_user.png") { drawable, _ ->
            if (drawable is BitmapDrawable) {
                val bitmap	= drawable.bitmap
                view?.setImageBitmap(DrawableUtil.getAvatarBitmap(bitmap, 0xFFE9E9E9.toInt(), 0xFFE9E9E9.toInt()))
            } else {
                view?.setImageDrawable(null)
            }
        }
    }

    fun avatar(elements: AvatarElements, view: ImageView?) {
        SupercellId.sharedServices.localAssets.getDrawable("portraits.png") { atlas, _ ->
            val avatarAtlas = DrawableUtil.getAvatarBitmap(atlas, elements.name, elements.background.startColor, elements.background.endColor)
            // Falls back to the unknown avatar when no bitmap could be built from the atlas.
            if(avatarAtlas != null) {
                view?.setImageBitmap(avatarAtlas)
            } else unknownAvatar(view)
        }
    }

    // callback gets the raw pixel bytes, their count, the width and the height, or null with zeros
    // when nothing could be built.
    fun avatarByteArray(avatarString: String?, callback: (ByteArray?, Int, Int, Int) -> Unit) {
        // The prefix check also matches https links.
        if (avatarString != null && avatarString.startsWith("http")) {
            NetworkUtil.getBitmap(avatarString)
                .successUi { bitmap ->
                    val by = ByteBuffer.allocate(bitmap.rowBytes * bitmap.height)
                    bitmap.copyPixelsToBuffer(by)
                    callback(by.array(), bitmap.rowBytes * bitmap.height, bitmap.width, bitmap.height)
                }.fail {
                    SupercellId.sharedServices.localAssets.getDrawable("unknown_user.png") { drawable, _ ->
                        if (drawable is BitmapDrawable) {
                            DrawableUtil.getAvatarByteArray(drawable.bitmap, AvatarElements.DEFAULT_BACKGROUND.startColor, AvatarElements.DEFAULT_BACKGROUND.endColor, callback)
                        } else {
                            callback(null, 0, 0, 0)
                        }
                    }
                }
        } else {
            // Waits for the remote configuration so the NAMES lookup sees loaded values.
            SupercellId.remoteConfigurationPromise.then { _: RemoteConfiguration ->
                val elements = if (avatarString != null) AvatarElements.extract(avatarString) else null
                // Gives -1 when the string yields no elements or no name, when there is no NAMES
                // list, or when the name is not in it.
                val position = elements?.name?.let { name ->
                    SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES)?.indexOf(name)
                } ?: -1
                if (elements != null && position >= 0) {
                    SupercellId.sharedServices.localAssets.getDrawable("portraits.png") { atlas, _ ->
                        val byteArray = DrawableUtil.getBitmapFromAtlas(atlas, position, 10, 90, 90)
                        if(byteArray != null) {
                            DrawableUtil.getAvatarByteArray(byteArray, elements.background.startColor, elements.background.endColor, callback)
                        } else {
                            callback(null, 0, 0, 0)
                        }
                    }
                } else {
                    SupercellId.sharedServices.localAssets.getDrawable("unknown_user.png") { drawable, _ ->
                        if (drawable is BitmapDrawable) {
                            DrawableUtil.getAvatarByteArray(drawable.bitmap, AvatarElements.DEFAULT_BACKGROUND.startColor, AvatarElements.DEFAULT_BACKGROUND.endColor, callback)
                        } else {
                            callback(null, 0, 0, 0)
                        }
                    }
                }
            }
        }
    }

    fun avatarsImage(avatars: List<ProfileImage>, resources: Resources, callback: (Drawable) -> Unit) {
        val itemCount = avatars.size
        val resultDrawables: Array<Drawable?> = arrayOfNulls(itemCount)
        // Keeps one slot and one done flag per input, so loads can finish in any order while the
        // combined image keeps input order.
        val done = BooleanArray(itemCount)

        fun collectDrawable(pos: Int, drawable: Drawable) {
            resultDrawables[pos] = drawable
            done[pos] = true

            // Fires once every slot is filled, so an empty avatars list never calls callback.
            if (done.all { it }) {
                callback(BitmapDrawable(resources, DrawableUtil.getAvatarsBitmap(resultDrawables)))
            }
        }

        fun loadAvatarDrawable(pos: Int, avatarImageLink: String?) {
            val elements = if (avatarImageLink != null) AvatarElements.extract(avatarImageLink) else null
            val portraitIndex = elements?.name?.let { name ->
                SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES)?.indexOf(name)
            } ?: -1
            if (elements != null && portraitIndex >= 0) {
                SupercellId.sharedServices.localAssets.getDrawable("portraits.png") { atlas, _ ->
                    val drawable = BitmapDrawable(resources, DrawableUtil.getAvatarBitmap(atlas, elements.name, elements.background.startColor, elements.background.endColor))
                    collectDrawable(pos, drawable)
                }
            } else {
                SupercellId.sharedServices.localAssets.getDrawable("unknown_user.png") { drawable, _ ->
                    collectDrawable(pos, drawable)
                }
            }
        }

        avatars.forEachIndexed { i, image ->
            if (image is ProfileImage.Image) {
                // A failed download falls back to loadAvatarDrawable with an empty link for that
                // slot.
                NetworkUtil.getBitmap(image.url).subscribeUiWith(this, { _, bitmap ->
                    val roundedAvatar = RoundedBitmapDrawableFactory.create(resources, bitmap).apply {
                        isCircular = true
                    }
                    collectDrawable(i, roundedAvatar)
                }, { _, _ ->
                    loadAvatarDrawable(i, "")
                })
            }
            else if (image is ProfileImage.Avatar) loadAvatarDrawable(i, image.avatarImage)
            else loadAvatarDrawable(i, "")
        }
    }

    val avatarBackgrounds: List<AvatarBackground> get() {
        // Drops pairs with a missing or unparsable colour, such as ["#FF0000","bogus"]; with no
        // GRADIENTS the result is an empty list.
        return SupercellId.getRemoteConfigurationListOfListOfStrings(RemoteConfigurationKey.GRADIENTS)
            ?.mapNotNull { pair ->
                val startColor = pair.getOrNull(0)?.let(fun(colorName: String): Int? = try {
                    Color.parseColor(colorName)
                } catch (ignored: Exception) {
                    null
                })
                val endColor = pair.getOrNull(1)?.let(fun(colorName: String): Int? = try {
                    Color.parseColor(colorName)
                } catch (ignored: Exception) {
                    null
                })
                if (startColor != null && endColor != null) {
                    AvatarBackground(startColor, endColor)
                } else {
                    null
                }
            } ?: listOf()
    }

    val avatarNames: List<String> get() {
        val names = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES) ?: listOf()
        val sortOrder = SupercellId.getRemoteConfigurationListOfIntegers(RemoteConfigurationKey.SORT_ORDER) ?: listOf()
        // An invalid SORT_ORDER, including a missing one with a non-empty NAMES list, leaves the
        // names in their configured order.
        return if (isSaneSortOrder(sortOrder, names.size)) {
            sortOrder.map { it -> names[it] }
        } else {
            names
        }
    }
}
