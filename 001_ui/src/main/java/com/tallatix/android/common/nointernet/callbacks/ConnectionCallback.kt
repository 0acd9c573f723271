/*
 * Has a single method, so a lambda can receive each connectivity check's result.
 */
package com.tallatix.android.common.nointernet.callbacks

fun interface ConnectionCallback {
    fun hasActiveConnection(hasActiveConnection: Boolean)
}
