/*
 * Reads the bundled Location.json asset on the IO dispatcher and parses it with the shared Gson
 * instance into a list of Location.
 */
package cn.belvatia.gallon.data.client

import android.content.Context
import android.content.res.AssetManager
import cn.belvatia.gallon.appContext
import cn.belvatia.gallon.data.model.Location
import cn.belvatia.gallon.data.network.Json
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 从 assets/Location.json 加载地区列表 */
class DefaultLocationClient(context: Context = appContext) : LocationClient {

    private val assets: AssetManager = context.assets

    override suspend fun loadLocations(): List<Location> = withContext(Dispatchers.IO) {
        // The reader is closed by use even when reading fails; a missing asset makes open throw.
        val text = assets.open(ASSET_NAME).bufferedReader().use { it.readText() }
        // The anonymous TypeToken subclass keeps the List<Location> element type at runtime for
        // Gson.
        Json.gson.fromJson(text, object : TypeToken<List<Location>>() {}.type)
    }

    private companion object { private const val ASSET_NAME = "Location.json" }
}
