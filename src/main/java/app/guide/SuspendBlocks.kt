package app.guide

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Runs one of the compiled suspend blocks (the SuspendLambda classes, a Function2 of the scope and
 * the continuation) under [context], as kotlinx.coroutines.withContext runs a suspend lambda.
 */
suspend fun withContext(context: CoroutineContext, block: Function2<Any?, Any?, Any?>): Any? =
    kotlinx.coroutines.withContext(context) {
        suspendCoroutineUninterceptedOrReturn { continuation -> block.invoke(this, continuation) }
    }
