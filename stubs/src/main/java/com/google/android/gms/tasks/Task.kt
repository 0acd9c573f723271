// Stand-in for Google Play services' Task: an already completed task that calls each listener at once.
package com.google.android.gms.tasks

class Task<T>(val result: T?, val exception: Exception? = null) {
    val isSuccessful get() = exception == null

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        // Synchronous here; real Task listeners run on the main thread.
        listener.onComplete(this)
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
