package cn.belvatia.gallon.data.network

object Network {
    val baseHost: String
        get() = "api.oilapp.example"

    fun getBaseUrl(): String = "https://$baseHost/oil"
}
