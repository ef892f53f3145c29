package remote

/** The chat server's conversation calls; the use cases make them through api.ApiClient. */
class ConversationsRemoteDataSource
