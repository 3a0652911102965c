package app.internal

import kotlin.jvm.internal.DefaultConstructorMarker

// Accepts the Kotlin default-constructor marker and ignores it.
class ConstructorMarker(marker: DefaultConstructorMarker?)
