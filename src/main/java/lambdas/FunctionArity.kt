/*
 * Checks whether an object is a function of a given arity and, for two-argument functions, turns a
 * mismatch into a ClassCastException shaped like a failed cast.
 */
package lambdas

import core.FunctionMarker
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function10
import kotlin.jvm.functions.Function11
import kotlin.jvm.functions.Function12
import kotlin.jvm.functions.Function13
import kotlin.jvm.functions.Function14
import kotlin.jvm.functions.Function15
import kotlin.jvm.functions.Function16
import kotlin.jvm.functions.Function17
import kotlin.jvm.functions.Function18
import kotlin.jvm.functions.Function19
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function20
import kotlin.jvm.functions.Function21
import kotlin.jvm.functions.Function22
import kotlin.jvm.functions.Function3
import kotlin.jvm.functions.Function4
import kotlin.jvm.functions.Function5
import kotlin.jvm.functions.Function6
import kotlin.jvm.functions.Function7
import kotlin.jvm.functions.Function8
import kotlin.jvm.functions.Function9
import kotlin.jvm.internal.FunctionBase

/**
 * Objects without FunctionMarker always give false. FunctionBase is tested first, so its own arity
 * wins over any FunctionN interface it also implements. A marker with neither yields -1, which
 * matches no arity of zero or more. For example, a FunctionBase reporting arity 3 that also
 * implements Function2 fails a check for 2.
 */
internal fun isFunctionOfArity(arity: Int, obj: Any?): Boolean =
    obj is FunctionMarker && when(obj) {
        is FunctionBase<*> -> obj.arity
        is Function0<*> -> 0
        is Function1<*, *> -> 1
        is Function2<*, *, *> -> 2
        is Function3<*, *, *, *> -> 3
        is Function4<*, *, *, *, *> -> 4
        is Function5<*, *, *, *, *, *> -> 5
        is Function6<*, *, *, *, *, *, *> -> 6
        is Function7<*, *, *, *, *, *, *, *> -> 7
        is Function8<*, *, *, *, *, *, *, *, *> -> 8
        is Function9<*, *, *, *, *, *, *, *, *, *> -> 9
        is Function10<*, *, *, *, *, *, *, *, *, *, *> -> 10
        is Function11<*, *, *, *, *, *, *, *, *, *, *, *> -> 11
        is Function12<*, *, *, *, *, *, *, *, *, *, *, *, *> -> 12
        is Function13<*, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 13
        is Function14<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 14
        is Function15<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 15
        is Function16<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 16
        is Function17<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 17
        is Function18<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 18
        is Function19<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 19
        is Function20<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 20
        is Function21<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 21
        is Function22<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> 22
        else -> -1
    } == arity

/**
 * A receiver typed as Function2 can still fail here, for instance a FunctionBase whose arity is
 * not 2, or an object lacking FunctionMarker.
 */
internal fun (Function2<*, *, *>).ensureFunction2() {
    if (!isFunctionOfArity(2, this)) {
        // The message uses the runtime class name, so it reads like the JVM's own cast failure.
        val e = ClassCastException("${this.javaClass.name} cannot be cast to kotlin.jvm.functions.Function2")
        // Drops this file's own frames from the stack trace.
        object {}.javaClass.enclosingClass.name.let { name -> e.stackTrace = e.stackTrace.let { st -> st.copyOfRange(st.indexOfLast { it.className == name } + 1, st.size) } }
        throw e
    }
}
