/*
 * Two request methods; NetworkClient passes a resource's method to ApiRequest.build.
 */
package cn.belvatia.gallon.data.network

enum class HttpMethod { GET, POST_FORM }
