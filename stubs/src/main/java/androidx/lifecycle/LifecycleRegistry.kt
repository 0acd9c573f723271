// Stand-in for lifecycle-runtime's LifecycleRegistry (an AAR).
package androidx.lifecycle

class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    private val observers = LinkedHashMap<LifecycleObserver, LifecycleEventObserver>()
    override var currentState = State.INITIALIZED

    /**
     * Replays nothing; the real registry brings observers up to currentState.
     */
    override fun addObserver(observer: LifecycleObserver) {
        observers[observer] = Lifecycling.lifecycleEventObserver(observer)
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    fun handleLifecycleEvent(event: Event) {
        currentState = event.targetState
        observers.values.toList().forEach { it.onStateChanged(owner, event) }
    }
}
