/*
 * Holds a group of expense records with an id, title and subtitle.
 */
package cn.belvatia.gallon.ui.expenserecords

import cn.belvatia.gallon.data.model.ExpenseRecord

internal data class MonthSection(
    val id: String,
    val title: String,
    val subtitle: String,
    val records: List<ExpenseRecord>,
)
