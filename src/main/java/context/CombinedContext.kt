/*
 * Stores a coroutine context as a linked chain: each node holds its newest element and, in left,
 * everything added before it, ending in a single element. get walks from newest to oldest, fold
 * visits oldest first, and minusKey rebuilds only the nodes in front of the removed element.
 * Equality ignores order, and hashCode sums element hashes to agree with it.
 */
package context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public class CombinedContext : CoroutineContext, Serializable {
    @JvmField
    val left: CoroutineContext
    @JvmField
    val element: CoroutineContext.Element
    
    constructor(element: CoroutineContext.Element, left: CoroutineContext) {
        this.left = left
        this.element = element
    }
    
    /**
     * Loops instead of recursing; the newest match wins, and when the chain runs out the final
     * single element answers the lookup.
     */
    public operator override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var context: CombinedContext = this
        
        while (true) {
            val cur: E? = context.element.get(key)
            if (cur != null) {
                return cur
            } else {
                val next: CoroutineContext = context.left
                if (next is CombinedContext) {
                    context = next
                    continue
                }
                
                return next.get(key)
            }
        }
    }
    
    public override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R {
        // For a chain built as A then B, operation sees A first, then B.
        return operation.invoke(this.left.fold(initial, operation), this.element)
    }
    
    /**
     * A matching element drops this node; otherwise an unchanged left keeps this node and an empty
     * one collapses it to its bare element, so removing A's key from [A, B] gives just B.
     */
    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (this.element.get(key) != null) {
            return this.left
        }
        
        val newLeft: CoroutineContext = this.left.minusKey(key)
        return if (newLeft === this.left)
            this
        else
            if (newLeft === EmptyCoroutineContext)
                this.element
            else
                CombinedContext(this.element, newLeft)
    }
    
    public operator override fun plus(context: CoroutineContext): CoroutineContext {
        return super.plus(context)
    }
    
    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        
        if (other !is CombinedContext) {
            return false
        }
        
        // Both chains end in a plain element, so each size starts at 2
        var otherSize = 2
        var context: CombinedContext = other
        while (true) {
            context = context.left as? CombinedContext ?: break
            ++otherSize
        }
        
        var thisSize = 2
        context = this
        while (true) {
            context = context.left as? CombinedContext ?: break
            ++thisSize
        }
        
        if (otherSize != thisSize) {
            return false
        }
        
        // Every element of this context must be found in the other one
        context = this
        while (true) {
            // Sizes are equal, so with one element per key, finding each element by key proves
            // both hold the same elements in any order.
            if (other.get(context.element.key) != context.element) {
                return false
            }
            val next: CoroutineContext = context.left
            if (next !is CombinedContext) {
                val last = next as CoroutineContext.Element
                return other.get(last.key) == last
            }
            context = next
        }
    }
    
    public override fun hashCode(): Int {
        // A sum does not depend on order, which matches equals.
        return this.left.hashCode() + this.element.hashCode()
    }
    
    public override fun toString(): String {
        return ("[" + (this.fold("") { acc, item -> if (acc.isEmpty()) item.toString() else "$acc, $item" } + "]"))
    }
}
