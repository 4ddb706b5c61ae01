package collections

fun plus(first: Collection<Any?>, second: Iterable<Any?>): ArrayList<Any?> = ArrayList(first + second)
