/*
 * Names the Kotlin Function type with any return type.
 */
package core

typealias FunctionMarker = Function<*>
