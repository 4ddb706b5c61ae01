/*
 * Serializable base for lambdas with a fixed arity, always printed through LambdaRenderer.
 */
package lambdas

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase

abstract class Lambda<out R : Any?> (final override val arity: Int) : FunctionBase<R>, Serializable {
    
    final override fun toString(): String = LambdaRenderer.renderLambdaToString(this)
}
