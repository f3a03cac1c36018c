/*
 * Checks filterSentinelCostData on ExpenseSummary: cost points dated before 2000 are dropped, and
 * a summary with nothing to drop comes back as the very same instance rather than a copy.
 */
package cn.belvatia.gallon.ui.expend

import cn.belvatia.gallon.data.model.ExpensePoint
import cn.belvatia.gallon.data.model.ExpenseSummary
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ExpendRulesTest {
    /**
     * GregorianCalendar months start at 0, so each point falls on 15 January of the given year.
     */
    private fun point(year: Int) = ExpensePoint(GregorianCalendar(year, 0, 15).time, 10.0)

    @Test
    fun costPointsBeforeTheYear2000AreDroppedAsPlaceholders() {
        val summary = ExpenseSummary(costData = listOf(point(1970), point(1999), point(2000), point(2025)))
        assertEquals(listOf(point(2000), point(2025)), summary.filterSentinelCostData().costData)
        val clean = ExpenseSummary(costData = listOf(point(2024)))
        assertSame(clean, clean.filterSentinelCostData())
    }
}
