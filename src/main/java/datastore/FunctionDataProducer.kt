/*
 * Adapts a plain function into a DataProducer by passing each request straight to it and returning
 * its result.
 */
package datastore

import producer.DataProducer
import producer.ProduceRequest

class FunctionDataProducer<T>(private val produceNewData: (ProduceRequest) -> T) : DataProducer<T> {
    override suspend fun produce(data: ProduceRequest): T {
        return produceNewData(data)
    }
}
