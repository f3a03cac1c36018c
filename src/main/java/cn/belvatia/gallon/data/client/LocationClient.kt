/*
 * Contract for a suspending source of the full location list.
 */
package cn.belvatia.gallon.data.client

import cn.belvatia.gallon.data.model.Location

interface LocationClient {
    suspend fun loadLocations(): List<Location>
}
