package concurrent

/** OkHttp's task runner; INSTANCE runs queued tasks on its own threads. */
typealias TaskRunner = okhttp3.internal.concurrent.TaskRunner
