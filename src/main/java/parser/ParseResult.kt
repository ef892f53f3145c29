/*
 * Pairs a parse state with a range that defaults to (-1, -1).
 */
package parser

import android.util.Range

data class ParseResult(val state: ParseState, val range: Range<Int> = Range(-1, -1))
