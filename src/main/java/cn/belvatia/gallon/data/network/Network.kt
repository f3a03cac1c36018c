package cn.belvatia.gallon.data.network

object Network {
    val baseHost: String
        get() = "api.oilapp.example"

    /** The setting `gallon.api.baseUrl` (a system property) points the app at another server. */
    fun getBaseUrl(): String = System.getProperty("gallon.api.baseUrl") ?: "https://$baseHost/oil"
}
