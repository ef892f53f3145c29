package downloads

/** What a message's local file is; app logs are written by the app and sent as a file. */
enum class DownloadType { AppLogs }
