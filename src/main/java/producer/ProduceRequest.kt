package producer

/** A request for data. */
class ProduceRequest
