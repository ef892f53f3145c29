/*
 * Declares a single level, info.
 */
package app.log

enum class LogLevel { info }
