/*
 * A suspend lambda base whose context is always EmptyCoroutineContext and whose arity is fixed at
 * 2. The init block rejects any completion that carries another context.
 */
package coroutines

import context.Continuation
import context.CoroutineContext
import context.EmptyCoroutineContext
import kotlin.jvm.internal.FunctionBase
import lambdas.LambdaRenderer

internal abstract class RestrictedSuspendLambda(
    completion: Continuation<Any?>?
) : BaseContinuationImpl(completion), FunctionBase<Any?> {
    final override val arity: Int
    init {
        require(completion == null || completion.context === EmptyCoroutineContext) { 
        	"Coroutines with restricted suspension must have EmptyCoroutineContext" 
        }
        this.arity = 2
    }
    
    final override val context: CoroutineContext
        get() = EmptyCoroutineContext
    
    final override fun toString(): String {
        // Without a completion it renders as a lambda; once bound to a completion it uses the
        // continuation's text.
        return if (this.completion == null) LambdaRenderer.renderLambdaToString(this) else super.toString()
    }
}
