// Stand-in for core-ktx's SharedPreferences.edit (core-ktx is served only as an AAR).
package androidx.core.content

import android.content.SharedPreferences

/**
 * No commit flag; core-ktx's edit(commit = true) commits synchronously.
 */
inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) = edit().apply(action).apply()
