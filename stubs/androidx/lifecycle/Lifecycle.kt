/*
 * Stand-in for androidx.lifecycle (AndroidX lifecycle-common / lifecycle-runtime / runtime-ktx),
 * which is served only from Google's repository: Lifecycle with its states and events, a
 * LifecycleRegistry that an owner drives, LifecycleOwner, and lifecycleScope, a main-thread
 * coroutine scope that is cancelled when its lifecycle reaches DESTROYED.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class Lifecycle {
    enum class State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        fun isAtLeast(state: State): Boolean = compareTo(state) >= 0
    }

    enum class Event(val targetState: State) {
        ON_CREATE(State.CREATED), ON_START(State.STARTED), ON_RESUME(State.RESUMED),
        ON_PAUSE(State.STARTED), ON_STOP(State.CREATED), ON_DESTROY(State.DESTROYED), ON_ANY(State.INITIALIZED)
    }

    abstract val currentState: State

    abstract fun addObserver(observer: LifecycleObserver)

    abstract fun removeObserver(observer: LifecycleObserver)

    internal var scope: LifecycleCoroutineScope? = null
}

interface LifecycleObserver

fun interface LifecycleEventObserver : LifecycleObserver {
    fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event)
}

interface LifecycleOwner {
    val lifecycle: Lifecycle
}

/** The lifecycle an owner drives by handing it its events (onCreate, onStart, … onDestroy). */
open class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    private val observers = LinkedHashSet<LifecycleObserver>()
    private var state = State.INITIALIZED

    override val currentState: State get() = state

    override fun addObserver(observer: LifecycleObserver) {
        observers.add(observer)
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    open fun handleLifecycleEvent(event: Lifecycle.Event) {
        if (state == State.DESTROYED) return
        state = event.targetState
        for (observer in observers.toList()) {
            (observer as? LifecycleEventObserver)?.onStateChanged(owner, event)
        }
    }
}

abstract class LifecycleCoroutineScope internal constructor() : CoroutineScope {
    internal abstract val lifecycle: Lifecycle
}

private class LifecycleScopeImpl(
    override val lifecycle: Lifecycle,
    override val coroutineContext: CoroutineContext
) : LifecycleCoroutineScope(), LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            lifecycle.removeObserver(this)
            coroutineContext.cancel()
        }
    }
}

/** One scope per lifecycle, on the main thread, cancelled when the lifecycle is destroyed. */
val LifecycleOwner.lifecycleScope: LifecycleCoroutineScope
    get() {
        val lifecycle = lifecycle
        lifecycle.scope?.let { return it }
        val scope = LifecycleScopeImpl(lifecycle, SupervisorJob() + Dispatchers.Main.immediate)
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) scope.coroutineContext.cancel()
        else lifecycle.addObserver(scope)
        lifecycle.scope = scope
        return scope
    }
