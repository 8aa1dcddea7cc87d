package app

/**
 * Common supertype of the request bodies that nest "authentication" and "body"; it adds no fields,
 * so Gson writes a subclass exactly as its own properties say.
 */
open class BaseRequest
