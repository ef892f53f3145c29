/*
 * Names the three outcomes a parse can reach: success, failure or incomplete.
 */
package parser

enum class ParseState { Success, Failure, Incomplete }
