/*
 * Holds an editable expense entry for one car, filled blank or from an ExpenseRecord, and turns it
 * into a string-keyed parameter map for a request.
 */
package cn.belvatia.gallon.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ExpenseDraft(
        val carId: Int,
        var id: Int? = null,
        var costTime: Date = Date(),
        var money: Double? = null,
        var costType: ExpenseType = ExpenseType.MINOR_MAINTENANCE,
        var remarks: String = ""
) {

    /**
     * A null record gives a blank draft dated now, and any null field of a given record falls back
     * to the same defaults.
     */
    constructor(carId: Int, record: ExpenseRecord?) : this(
            carId = carId,
            id = record?.id,
            costTime = record?.costTime ?: Date(),
            money = record?.money,
            costType = record?.costType ?: ExpenseType.MINOR_MAINTENANCE,
            remarks = record?.remarks ?: ""
    )

    fun getParams(): Map<String, Any> {
        // The time is formatted with ASCII digits whatever the device locale, as in 2024-03-05 14:30:00.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val params = mutableMapOf<String, Any>(
                "car_id" to carId,
                "cost_time" to formatter.format(costTime),
                "cost_type" to costType.code,
                "remarks" to remarks
        )
        // Money and id are added only when set, so a new draft with a null id sends no id key.
        money?.let { params["money"] = it }
        id?.let { params["id"] = it }
        return params
    }

}
