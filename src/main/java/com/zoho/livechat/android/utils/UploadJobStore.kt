package com.zoho.livechat.android.utils

import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap

/** The jobs sending messages with files, by "<chat id>_<message id>", so that a transfer can be cancelled. */
object UploadJobStore {
    /**
     * A concurrent map, so jobs can be added and removed from any thread.
     */
    val uploadJobs: MutableMap<String, Job> = ConcurrentHashMap()
}
