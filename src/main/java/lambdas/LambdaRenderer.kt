/*
 * Renders a lambda's text form through the Kotlin reflection helper.
 */
package lambdas

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

object LambdaRenderer {
    fun renderLambdaToString(lambda: FunctionBase<*>): String = Reflection.renderLambdaToString(lambda)
}
