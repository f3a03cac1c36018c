/*
 * Groups a list of fuel records under a string id, title and subtitle.
 */
package cn.belvatia.gallon.ui.fuelrecords

import cn.belvatia.gallon.data.model.FuelRecord

internal data class MonthSection(
    val id: String,
    val title: String,
    val subtitle: String,
    val records: List<FuelRecord>
)
