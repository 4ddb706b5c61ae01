/*
 * Gives the standard coroutine continuation and context types short names.
 */
package context

typealias Continuation<T> = kotlin.coroutines.Continuation<T>
typealias CoroutineContext = kotlin.coroutines.CoroutineContext
typealias EmptyCoroutineContext = kotlin.coroutines.EmptyCoroutineContext
