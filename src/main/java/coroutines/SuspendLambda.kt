/*
 * A suspend lambda base on ContinuationImpl that takes its arity from the caller and, until it is
 * given a completion, prints as a lambda.
 */
package coroutines

import context.Continuation
import kotlin.jvm.internal.FunctionBase
import lambdas.LambdaRenderer

internal abstract class SuspendLambda(
    public override val arity: Int,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion), FunctionBase<Any?> {
    public override fun toString(): String =
        if (completion == null) 
            LambdaRenderer.renderLambdaToString(this) 
        else super.toString()
}
