package cn.belvatia.gallon.data.network

/** The failures NetworkClient reports; the UI shows [message] as it is. */
sealed class ApiException(message: String) : Exception(message) {
    /** A non-2xx HTTP answer, with its body (or reason phrase). */
    class Http(val code: Int, val body: String) : ApiException("HTTP $code: $body")

    /** The envelope said `status: false`; the message is the server's `error` text. */
    class Server(message: String, val code: Int?) : ApiException(message)

    /** A successful answer that held no usable data. */
    data object EmptyData : ApiException("empty data")
}
