// Stand-in for FCM, which needs Google's servers: a random token, kept until deleteToken().
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

object FirebaseMessaging {
    private var currentToken: String? = null

    val token: Task<String>
        @Synchronized get() = Task(currentToken ?: UUID.randomUUID().toString().also { currentToken = it })

    fun getInstance() = this

    @Synchronized
    fun deleteToken(): Task<Void?> {
        currentToken = null
        return Task(null)
    }
}
