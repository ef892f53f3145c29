package producer

/** Makes the data a request asks for. */
interface DataProducer<T> {
    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend fun produce(data: ProduceRequest): T
}
