/*
 * Supplies the application Context by reading it from ClientProperties on every invoke; the object
 * itself stores nothing.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.services.core.properties.ClientProperties

import kotlin.jvm.functions.Function0

internal object ApplicationContextProvider : Function0<Context> {
    override fun invoke(): Context = ClientProperties.getApplicationContext()
}
