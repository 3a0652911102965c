/*
 * Plays short sound effects through one SoundPool, loading only files in the audio asset cache
 * directory whose names without extension match an Effect. preloadAssets passes each file in that
 * directory to preloadSound, which stores the pool's sound ID for the effect; playAudioEffect
 * looks the ID up and plays it, doing nothing for an effect not loaded yet. The pool and the ID
 * map are shared state guarded by synchronized(this). clearAudioAssetsFromMemoryCache empties both
 * and builds a new pool, so effects must be preloaded again before they play, and every public
 * entry point returns early when sfxEnabled is off.
 */
package com.sellerex.id.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.util.Log
import com.sellerex.id.SupercellId
import java.io.File

internal class AudioPlayer {
    enum class Effect(val fileName: String) {
        BUTTON_01("generic_button_01"),
        CANCEL_BUTTON_01("cancel_btn_01"),
        TAB_SWITCH("switching_tabs_jump_02"),
        NEW_GAME("new_game_02");

        companion object {
            private val all = values()

            /**
             * Picks an effect by declaration order: 2 gives TAB_SWITCH, while -1 or 4 logs an
             * error and falls back to BUTTON_01 instead of throwing.
             */
            fun effectFromInt(value: Int): Effect {
                if (value < 0 || value >= all.size) {
                    Log.e("AudioPlayer", "Audio effect index $value out of bounds")
                    return all[0]
                }
                return all[value]
            }
        }
    }

    /**
     * A var because clearing swaps in a new pool; after construction it is read and replaced only
     * inside synchronized(this).
     */
    private var soundPool = createSoundPool()

    /**
     * IDs are only valid for the pool that issued them, so this map is cleared whenever that pool
     * is released.
     */
    private val soundIds = mutableMapOf<Effect, Int>()

    private fun createSoundPool(): SoundPool {
        // With maxStreams at 1, only one effect plays at a time on either branch.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder()
                .setMaxStreams(maxStreams)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .build()
                )
                .build()
        } else {
            @Suppress("DEPRECATION")
            SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0)
        }
    }

    fun clearAudioAssetsFromMemoryCache() {
        Log.d("SCID", "CLEAR audio assets")
        synchronized(this) {
            soundIds.clear()
            soundPool.release()
            soundPool = createSoundPool()
        }
    }

    fun playAudioEffect(effect: Effect) {
        if (!SupercellId.sharedServices.configuration.sfxEnabled) {
            return
        }

        synchronized(this) {
            // Unknown effects are skipped silently; since SoundPool loads asynchronously, an
            // effect played right after loading may also not sound.
            val soundId = soundIds[effect] ?: return
            // Same volume on both channels, priority 1, no loop, normal rate.
            soundPool.play(soundId, volume, volume, 1, 0, 1.0f)
        }
    }

    fun preloadAssets(context: Context) {
        Log.d("SCID", "LOAD audio assets")
        if (!SupercellId.sharedServices.configuration.sfxEnabled) {
            return
        }

        val dir = SupercellId.sharedServices.localAssets.audioAssetCache.getDir(context) ?: return
        if (!dir.isDirectory) {
            return
        }

        val fileList = dir.list() ?: return
        for (path in fileList) {
            preloadSound(File(dir, path))
        }
    }

    fun preloadSound(file: File) {
        if (!SupercellId.sharedServices.configuration.sfxEnabled) {
            return
        }

        // Files whose name without extension matches no effect's fileName are ignored.
        val effect = Effect.values().firstOrNull { file.nameWithoutExtension == it.fileName } ?: return
        synchronized(this) {
            // The first file found for an effect wins, so another file with the same base name but
            // a different extension is ignored.
            if (soundIds[effect] != null) {
                return
            }

            val soundId = soundPool.load(file.absolutePath, 1)
            // SoundPool.load returns 0 on failure; nothing is stored, so a later preload may try
            // again.
            if (soundId == 0) {
                return
            }

            soundIds[effect] = soundId
        }
    }

    companion object {
        private const val maxStreams = 1
        private const val volume = 0.25f
    }
}
