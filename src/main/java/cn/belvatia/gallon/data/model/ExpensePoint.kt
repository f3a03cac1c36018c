/*
 * Pairs a date with a cost amount, which defaults to zero.
 */
package cn.belvatia.gallon.data.model

import java.util.Date

data class ExpensePoint(
        val date: Date,
        val cost: Double = 0.0
)
