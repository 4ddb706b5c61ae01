package text

fun trim(text: CharSequence): CharSequence = text.trim()

// mask bit 2 means startIndex was left to its default, the last index
fun lastIndexOf(text: CharSequence, char: Char, startIndex: Int, mask: Int): Int =
    text.lastIndexOf(char, if (mask and 2 != 0) text.lastIndex else startIndex)

fun trimEnd(text: String, vararg chars: Char): String = text.trimEnd(*chars)
