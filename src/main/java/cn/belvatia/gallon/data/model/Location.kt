/*
 * A place that can nest child places in cityList or counties, linked upward by parentId.
 */
package cn.belvatia.gallon.data.model

data class Location(
    val areaEName: String? = null,
    val areaName: String? = null,
    var cityList: List<Location>? = null,
    var counties: List<Location>? = null,
    val id: String? = null,
    var parentId: String? = null
)
