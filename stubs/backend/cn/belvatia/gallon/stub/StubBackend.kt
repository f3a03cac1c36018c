// Stand-in for the Gallon backend API (the real server cannot be had here): a small in-process
// HTTP server on 127.0.0.1 that keeps users, cars, refuels, costs, uploads and feedback in memory
// and computes every answer from what was stored, in the ResponseData envelope that
// NetworkClient reads. The car catalogue comes from catalogue.json beside this file.
package cn.belvatia.gallon.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.math.ceil
import kotlin.random.Random

typealias Row = MutableMap<String, Any?>

class StubBackend(
    catalogueFile: File = File("stubs/backend/catalogue.json"),
    regionsFile: File = File("src/main/assets/Location.json"),
) {
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val catalogue = JsonParser.parseString(catalogueFile.readText()).asJsonObject

    /** Region names by id, from the same province → city list the app ships. */
    private val regions: Map<String, String> = JsonParser.parseString(regionsFile.readText()).asJsonArray
        .flatMap { province -> listOf(province) + province.asJsonObject["cityList"].asJsonArray }
        .associate { it.asJsonObject["id"].asString to it.asJsonObject["areaName"].asString }
    private val lock = Any()
    private var nextId = 1

    private val users = mutableListOf<Row>()
    private val cars = mutableListOf<Row>()
    private val refuels = mutableListOf<Row>()
    private val costs = mutableListOf<Row>()
    private val codes = mutableMapOf<String, String>()
    private val files = mutableMapOf<String, ByteArray>()

    /** API paths (without /oil) that answer HTTP 500, as in a server outage; tests set it. */
    val outage: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** Every feedback received, newest last. */
    val feedback = mutableListOf<Map<String, String>>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Starts the server and points the app's settings at it. */
    fun start(): StubBackend {
        server.executor = Executors.newFixedThreadPool(4)
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        System.setProperty("gallon.api.baseUrl", "$baseUrl/oil")
        System.setProperty("gallon.upload.url", "$baseUrl/upload")
        return this
    }

    fun stop() = server.stop(0)

    /** The SMS code issued to [phone], as the user would read it off the message. */
    fun issuedCode(phone: String): String? = synchronized(lock) { codes[phone] }

    private class Failure(val error: String, val code: Int) : Exception(error)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes()
        val (status, bytes, type) = try {
            when {
                path.removePrefix("/oil") in outage -> Triple(500, "outage".toByteArray(), "text/plain")
                path.startsWith("/files/") -> files[path.removePrefix("/files/")]
                    ?.let { Triple(200, it, "image/jpeg") } ?: Triple(404, ByteArray(0), "text/plain")
                path == "/upload" -> Triple(200, upload(exchange, body).toByteArray(), "application/json")
                else -> {
                    val params = parse(exchange.requestURI.rawQuery) + parse(String(body))
                    val data = synchronized(lock) { route(path.removePrefix("/oil"), params) }
                    Triple(200, envelope(true, data, null, null), "application/json")
                }
            }
        } catch (e: Failure) {
            Triple(200, envelope(false, null, e.error, e.code), "application/json")
        }
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun envelope(ok: Boolean, data: Any?, error: String?, code: Int?): ByteArray =
        gson.toJson(mapOf("status" to ok, "data" to data, "error" to error, "code" to code)).toByteArray()

    private fun parse(text: String?): Map<String, String> = text.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { pair ->
            val (key, value) = (pair.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun route(path: String, p: Map<String, String>): Any? = when (path) {
        "/v1/auth/sendCode" -> {
            val phone = p.need("phone")
            if (!Regex("\\d{11}").matches(phone)) throw Failure("手机号格式不正确", 10001)
            codes[phone] = (100000 + Random.nextInt(900000)).toString()
            null
        }
        "/v1/auth/loginByPhone" -> {
            val phone = p.need("phone")
            if (codes[phone] == null || codes[phone] != p["code"]) throw Failure("验证码错误", 10002)
            codes.remove(phone)
            val user = users.find { it["phone"] == phone }
                ?: newUser().also { it["phone"] = phone; it["telephone"] = phone }
            user["bound_phone"] = true
            mapOf("user_id" to user["id"], "phone" to phone)
        }
        "/v1/auth/loginByWechat" -> {
            val openId = "wx-" + p.need("code")
            val user = users.find { it["openid"] == openId } ?: newUser().also { it["openid"] = openId }
            user["bound_wechat"] = true
            userJson(user)
        }
        "/v1/auth/login" -> {
            val user = p["user_id"]?.let { id -> users.find { it["id"].toString() == id } } ?: newUser()
            mapOf("user_id" to user["id"])
        }
        "/v1/auth/logout" -> null
        "/v1/auth/bindWechat" -> {
            user(p).also { it["openid"] = "wx-" + p.need("code"); it["bound_wechat"] = true }
            null
        }
        "/v1/auth/unbindWechat" -> {
            val user = user(p).also { it["openid"] = null; it["bound_wechat"] = false }
            mapOf("user_id" to user["id"], "phone" to user["phone"])
        }
        "/v1/user/profile" -> profile(user(p))
        "/v1/user/setNickname" -> {
            val nickname = p.need("nickname").trim()
            if (nickname.isEmpty()) throw Failure("昵称不能为空", 10003)
            user(p)["nickname"] = nickname
            mapOf("nickname" to nickname)
        }
        "/v1/user/updateAvatar" -> { user(p)["imgurl"] = p.need("imgurl"); null }
        "/v1/car/create" -> saveCar(user(p), newRow(cars), p)
        "/v1/car/update" -> saveCar(user(p), car(p, "car_id"), p)
        "/v1/car/delete" -> {
            val car = car(p, "car_id")
            cars.remove(car)
            refuels.removeAll { it["car_id"] == car["id"] }
            costs.removeAll { it["car_id"] == car["id"] }
            mapOf("id" to car["id"])
        }
        "/v1/car/detail" -> {
            val car = car(p, "car_id")
            mapOf("car" to carJson(car), "add_count" to refuels.count { it["car_id"] == car["id"] },
                "cost_count" to costs.count { it["car_id"] == car["id"] })
        }
        "/v1/car/setImage" -> {
            val car = car(p, "car_id")
            car["imgurl"] = p.need("imgurl")
            mapOf("id" to car["id"])
        }
        "/v1/brand/search" -> page(catalogue("brands").filter { it["vehicle_type"].toString() == p["vehicle_type"] }, p)
        "/v1/series/search" -> page(catalogue("series").filter { it["brand_id"] == p["brand_id"] }
            .groupBy { it["mfrs_id"] }
            .map { (id, list) -> mapOf("mfrs_id" to id, "mfrs_name" to list.first()["mfrs_name"], "series" to list) }, p)
        "/v1/model/years" -> page(models(p["series_id"]).map { it["version_year"] }.distinct().sortedByDescending { it.toString() }, p)
        "/v1/model/search" -> page(models(p["series_id"]).filter { p["year"].isNullOrBlank() || it["version_year"] == p["year"] }
            .map { model ->
                val series = catalogue("series").first { it["id"] == model["series_id"] }
                model + mapOf("series_name" to series["name"],
                    "brand_name" to catalogue("brands").first { it["id"] == series["brand_id"] }["name"])
            }, p)
        "/v1/refuel/create" -> { saveRefuel(car(p, "car_id"), newRow(refuels), p); true }
        "/v1/refuel/update" -> { val row = owned(refuels, p); saveRefuel(car(p, "car_id", row["car_id"]), row, p); true }
        "/v1/refuel/delete" -> refuels.remove(owned(refuels, p))
        "/v1/refuel/list" -> page(refuelsOf(car(p, "car_id")).reversed(), p)
        "/v1/cost/create" -> { saveCost(car(p, "car_id"), newRow(costs), p); true }
        "/v1/cost/update" -> { val row = owned(costs, p); saveCost(car(p, "car_id", row["car_id"]), row, p); true }
        "/v1/cost/delete" -> costs.remove(owned(costs, p))
        "/v1/cost/list" -> page(costs.filter { it["car_id"] == car(p, "car_id")["id"] }
            .sortedWith(compareBy<Row>({ it["cost_time"].toString() }, { it["id"] as Int })).reversed(), p)
        "/qiniu/uptoken" -> {
            user(p)
            mapOf("uptoken" to "token-${nextId++}", "domain" to "$baseUrl/files/", "namePre" to "cu/")
        }
        "/v1/stats/oilOverview" -> oilOverview(car(p, "car_id"), p.need("type").toInt())
        "/v1/stats/costOverview" -> costOverview(car(p, "car_id"), p.need("type").toInt())
        "/v1/stats/refuelForecast" -> forecast(car(p, "car_id"))
        "/v1/feedback/submit" -> {
            user(p)
            if (p["content"].isNullOrBlank()) throw Failure("反馈内容不能为空", 10004)
            feedback += p
            null
        }
        else -> throw Failure("unknown path $path", 404)
    }

    // ── users ─────────────────────────────────────────────────────────────────────────────────────

    private fun newUser(): Row = newRow(users).also {
        it["register_date"] = now()
        it["bound_phone"] = false
        it["bound_wechat"] = false
    }

    /** The user the request names; a call without a known user gets code 10007. */
    private fun user(p: Map<String, String>): Row =
        p["user_id"]?.let { id -> users.find { it["id"].toString() == id } } ?: throw Failure("user_id 缺失", 10007)

    private fun userJson(user: Row) = mapOf(
        "user_id" to user["id"].toString(), "phone" to user["phone"], "nickname" to user["nickname"],
        "imgurl" to user["imgurl"], "telephone" to user["telephone"], "register_date" to user["register_date"],
        "bound_phone" to user["bound_phone"], "bound_wechat" to user["bound_wechat"],
    )

    private fun profile(user: Row): Map<String, Any?> {
        val own = cars.filter { it["oli_user_id"] == user["id"] }
        val ids = own.map { it["id"] }
        val ownCosts = costs.filter { it["car_id"] in ids }.map { it["cost_time"].toString() to num(it["money"]) } +
            refuels.filter { it["car_id"] in ids }.map { it["oli_date"].toString() to num(it["original_price"]) }
        val monthAgo = format(Date(System.currentTimeMillis() - 30 * DAY))
        return mapOf(
            "user" to userJson(user),
            "cars" to own.map { carJson(it) },
            "cars_summary" to mapOf("count" to own.size, "total_km_driven" to own.sumOf { car ->
                val mileages = refuelsOf(car).map { (it["latest_mileage"] as Int) }
                (mileages.maxOrNull() ?: return@sumOf 0) - (car["initial_mileage"] as Int? ?: mileages.minOrNull() ?: 0)
            }.coerceAtLeast(0)),
            "data_summary" to mapOf(
                "total_refuel_count" to refuels.count { it["car_id"] in ids },
                "total_cost_30d" to ownCosts.filter { it.first >= monthAgo }.sumOf { it.second },
                "total_cost_all" to ownCosts.sumOf { it.second },
            ),
        )
    }

    // ── cars ──────────────────────────────────────────────────────────────────────────────────────

    private fun car(p: Map<String, String>, key: String, fallback: Any? = null): Row {
        val user = user(p)
        val id = p[key] ?: fallback?.toString()
        return cars.find { it["id"].toString() == id && it["oli_user_id"] == user["id"] } ?: throw Failure("车辆不存在", 20001)
    }

    private fun saveCar(user: Row, car: Row, p: Map<String, String>): Map<String, Any?> {
        val model = p["car_model"]?.let { id -> catalogue("models").find { it["id"] == id } }
        val fuelType = model?.get("fuel_type")?.toString() ?: car["fuel_type"] ?: "1"
        car["oli_user_id"] = user["id"]
        car["telephone"] = user["phone"]
        car["car_type"] = p["car_type"] ?: car["car_type"] ?: "1"
        for (key in listOf("car_show_name", "car_model_name", "buying_time", "imgurl")) p[key]?.let { car[key] = it }
        p["car_model"]?.let { car["car_model"] = it.toInt() }
        for (key in listOf("province_id", "city_id", "initial_mileage")) p[key]?.let { car[key] = it.toInt() }
        for (key in listOf("province", "city")) p["${key}_id"]?.let { car["${key}_name"] = regions[it] }
        for (key in listOf("buying_price", "car_fule_tank")) p[key]?.let { car[key] = it.toDouble() }
        car["fuel_type"] = fuelType
        car["energy_type"] = when (fuelType) {
            "2" -> "electric"
            "3" -> p["energy_type"] ?: car["energy_type"] ?: "oil"
            else -> "oil"
        }
        car["status"] = 1
        car.putIfAbsent("create_time", now())
        car["update_time"] = now()
        return mapOf("id" to car["id"])
    }

    private fun carJson(car: Row): Map<String, Any?> {
        val fills = consumptions(car)
        return car + mapOf("oli_new_consume" to fills.lastOrNull(), "oli_consume" to fills.average().takeIf { fills.isNotEmpty() })
    }

    // ── refuels ───────────────────────────────────────────────────────────────────────────────────

    /** A car's refuels, oldest first, each with its interval and fill-to-fill consumption. */
    private fun refuelsOf(car: Row): List<Row> {
        val list = refuels.filter { it["car_id"] == car["id"] }
            .sortedWith(compareBy({ it["latest_mileage"] as Int }, { it["oli_date"].toString() }))
        var previous = car["initial_mileage"] as Int?
        var lastFill: Int? = null
        var volume = 0.0
        for (row in list) {
            val mileage = row["latest_mileage"] as Int
            row["interval_mileage"] = previous?.let { (mileage - it).toDouble() }
            previous = mileage
            volume += num(row["fuel_charge"])
            row["oli_consume"] = null
            if (row["last_forget"] == 1) lastFill = null
            if (row["is_fill"] == 1) {
                if (lastFill != null && mileage > lastFill) row["oli_consume"] = round(volume * 100 / (mileage - lastFill))
                lastFill = mileage
                volume = 0.0
            }
            row["oli_new_consume"] = row["oli_consume"]
        }
        return list
    }

    private fun consumptions(car: Row) = refuelsOf(car).mapNotNull { it["oli_consume"] as Double? }

    private fun saveRefuel(car: Row, row: Row, p: Map<String, String>) {
        val mileage = p.need("latest_mileage").toInt()
        row["car_id"] = car["id"]
        row["energy_type"] = car["energy_type"]
        row["oli_date"] = p.need("oli_date")
        row["latest_mileage"] = mileage
        for (key in listOf("oli_price", "original_price", "unit_price", "fuel_charge")) row[key] = p[key]?.toDouble() ?: 0.0
        row["oli_surplus"] = p["oli_surplus"] ?: "1"
        row["residual_percentage"] = p["residual_percentage"]?.toInt()
        row["is_fill"] = p["is_fill"]?.toInt() ?: 1
        row["last_forget"] = p["last_forget"]?.toInt() ?: 0
        row["remarks"] = p["remarks"]
        row["remark_image"] = p["remark_image"]
        row.putIfAbsent("create_time", now())
        row["update_time"] = now()
    }

    // ── costs ─────────────────────────────────────────────────────────────────────────────────────

    private fun saveCost(car: Row, row: Row, p: Map<String, String>) {
        val type = p.need("cost_type")
        val money = p["money"]?.toDouble() ?: 0.0
        if (money <= 0) throw Failure("金额必须大于 0", 30001)
        row["car_id"] = car["id"]
        row["energy_type"] = car["energy_type"]
        row["money"] = money
        row["cost_time"] = p.need("cost_time")
        row["cost_type"] = type
        row["cost_type_name"] = COST_TYPES[type.toInt() - 1]
        row["remarks"] = p["remarks"]
        row["latest_mileage"] = p["latest_mileage"]?.toInt()
        row.putIfAbsent("create_time", now())
    }

    /** A refuel or cost row of the request's own cars, named by `id`. */
    private fun owned(rows: List<Row>, p: Map<String, String>): Row {
        val user = user(p)
        val ids = cars.filter { it["oli_user_id"] == user["id"] }.map { it["id"] }
        return rows.find { it["id"].toString() == p["id"] && it["car_id"] in ids } ?: throw Failure("记录不存在", 20002)
    }

    // ── stats ─────────────────────────────────────────────────────────────────────────────────────

    /**
     * The window of a range code (1 three months, 2 half a year, 3 this year, 4 one year, 5 all) as
     * [start, end) date texts, moved back by [back] periods and [years] years; null where none is.
     */
    private fun window(type: Int, back: Int, years: Int): Pair<String, String>? {
        if (type == 5) return ("" to "~").takeIf { back == 0 && years == 0 }
        val end = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        val start = Calendar.getInstance().apply { if (type == 3) set(Calendar.DAY_OF_YEAR, 1) else add(Calendar.MONTH, -PERIOD_MONTHS.getValue(type)) }
        val months = back * PERIOD_MONTHS.getOrDefault(type, 12) + years * 12
        for (c in listOf(start, end)) c.add(Calendar.MONTH, -months)
        return format(start.time) to format(end.time)
    }

    private fun Row.within(key: String, window: Pair<String, String>) = this[key].toString().let { it >= window.first && it < window.second }

    private fun costsOf(car: Row) = costs.filter { it["car_id"] == car["id"] }

    private fun metrics(car: Row, window: Pair<String, String>): Map<String, Any?> {
        val fills = refuelsOf(car).filter { it.within("oli_date", window) }
        val consumes = fills.mapNotNull { it["oli_consume"] as Double? }
        val oil = fills.sumOf { num(it["original_price"]) }
        val other = costsOf(car).filter { it.within("cost_time", window) }.sumOf { num(it["money"]) }
        return mapOf("refuel_count" to fills.size, "avg_consume" to consumes.takeIf { it.isNotEmpty() }?.let { round(it.average()) },
            "total_km" to fills.sumOf { num(it["interval_mileage"]) }, "total_oilmoney" to round(oil),
            "total_othermoney" to round(other), "total_cost" to round(oil + other))
    }

    private fun comparison(car: Row, type: Int) = mapOf(
        "period_label" to PERIOD_LABELS[type - 1],
        "current" to metrics(car, window(type, 0, 0)!!),
        "previous" to window(type, 1, 0)?.let { metrics(car, it) },
        "year_ago" to window(type, 0, 1)?.let { metrics(car, it) },
    )

    /** Days from the first to the last of [dates], at least one. */
    private fun daySpan(dates: List<String>) =
        if (dates.isEmpty()) 1.0 else ((parseDate(dates.max()).time - parseDate(dates.min()).time) / DAY.toDouble()).coerceAtLeast(1.0)

    /** Points averaged per day (ranges up to half a year) or per month, oldest first. */
    private fun series(rows: List<Row>, type: Int, key: String, name: String) = rows.filter { it[key] != null }
        .groupBy { if (type <= 2) it["oli_date"].toString().take(10) else it["oli_date"].toString().take(7) + "-01" }
        .toSortedMap().map { (date, group) -> mapOf(name to round(group.map { num(it[key]) }.average()), "oli_date" to date) }

    private fun oilOverview(car: Row, type: Int): Map<String, Any?> {
        val all = refuelsOf(car)
        val rows = all.filter { it.within("oli_date", window(type, 0, 0)!!) }
        val consumes = rows.mapNotNull { it["oli_consume"] as Double? }
        val km = rows.sumOf { num(it["interval_mileage"]) }
        val days = daySpan(rows.map { it["oli_date"].toString() })
        return mapOf(
            "car_id" to car["id"], "energy_type" to car["energy_type"],
            "oli_new_consume" to (all.lastOrNull { it["oli_consume"] != null }?.get("oli_consume")?.toString() ?: ""),
            "total_km" to km.toInt(), "day_km" to round(km / days),
            "total_oli" to round(rows.sumOf { num(it["fuel_charge"]) }).toString(),
            "oli_total_consume" to if (consumes.isEmpty()) 0.0 else round(consumes.average()),
            "addoli_cycle" to if (rows.size < 2) 0.0 else round(days / (rows.size - 1)),
            "cycle_cost" to round(rows.sumOf { num(it["original_price"]) } / (days / 30).coerceAtLeast(1.0)).toString(),
            "oli_data" to series(rows, type, "oli_consume", "oli_consume"),
            "oli_data_granularity" to if (type <= 2) "day" else "month",
            "price_data" to series(rows, type, "unit_price", "unit_price"),
            "comparison" to comparison(car, type),
        )
    }

    private fun costOverview(car: Row, type: Int): Map<String, Any?> {
        val window = window(type, 0, 0)!!
        val fills = refuelsOf(car).filter { it.within("oli_date", window) }
        val points = fills.map { it["oli_date"].toString() to num(it["original_price"]) } +
            costsOf(car).filter { it.within("cost_time", window) }.map { it["cost_time"].toString() to num(it["money"]) }
        val oil = fills.sumOf { num(it["original_price"]) }
        val total = points.sumOf { it.second }
        val km = fills.sumOf { num(it["interval_mileage"]) }
        val month = now().take(7)
        return mapOf(
            "car_id" to car["id"], "energy_type" to car["energy_type"],
            "total_cost" to round(total), "total_oilmoney" to round(oil), "total_othermoney" to round(total - oil),
            "everyday_cost" to round(total / daySpan(points.map { it.first } + now())),
            "everykm_cost" to if (km > 0) round(total / km) else 0.0, "everykm_money" to if (km > 0) round(oil / km) else 0.0,
            "cycle_cost" to if (fills.isEmpty()) 0.0 else round(oil / fills.size),
            "thermonth_cost" to round(points.filter { it.first.startsWith(month) }.sumOf { it.second }),
            "cost_data" to points.groupBy { it.first.take(7) }.toSortedMap()
                .map { (m, group) -> mapOf("date" to "$m-01", "cost" to round(group.sumOf { it.second })) },
            "comparison" to comparison(car, type),
        )
    }

    /** Needs three refuels: the next one is due the average interval after the last. */
    private fun forecast(car: Row): Map<String, Any?> {
        val rows = refuelsOf(car).sortedBy { it["oli_date"].toString() }
        if (rows.size < 3) return mapOf("available" to false, "reason" to "至少记录 3 次后才能预测", "car_id" to car["id"].toString(), "samples" to rows.size)
        val dates = rows.map { parseDate(it["oli_date"].toString()).time }
        val interval = dates.zipWithNext { a, b -> (b - a) / DAY.toDouble() }.average()
        val amount = round(rows.map { num(it["original_price"]) }.average())
        val next = dates.last() + (interval * DAY).toLong()
        val last = rows.last()
        return mapOf(
            "available" to true, "car_id" to car["id"].toString(), "samples" to rows.size,
            "last_refuel_date" to last["oli_date"], "last_refuel_amount" to num(last["original_price"]),
            "last_refuel_mileage" to last["latest_mileage"], "avg_interval_days" to round(interval), "avg_amount" to amount,
            "estimated_next_date" to format(Date(next)).take(10),
            "estimated_days_until" to ceil((next - System.currentTimeMillis()) / DAY.toDouble()).toInt().coerceAtLeast(0),
            "estimated_next_amount" to amount,
        )
    }

    // ── uploads ───────────────────────────────────────────────────────────────────────────────────

    /** Takes a multipart form with `token`, `key` and `file`; the file is served at /files/<key>. */
    private fun upload(exchange: HttpExchange, body: ByteArray): String {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        val parts = text.split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }.toMap()
        val key = parts["key"] ?: throw Failure("missing key", 400)
        // The stub only checks that a token is present and never compares it with the one
        // /qiniu/uptoken handed out. Qiniu's form upload, by contrast, rejects a request whose
        // upload token does not verify.
        if (parts["token"].isNullOrEmpty()) throw Failure("missing token", 401)
        synchronized(lock) { files[key] = parts["file"].orEmpty().toByteArray(Charsets.ISO_8859_1) }
        // The stub answers with the key alone. Qiniu's default upload reply also carries the
        // file's hash.
        return gson.toJson(mapOf("key" to key))
    }

    /** The bytes stored under an uploaded file's URL, or null. */
    fun uploaded(url: String): ByteArray? = synchronized(lock) { files[url.substringAfter("/files/")] }

    // ── helpers ───────────────────────────────────────────────────────────────────────────────────

    private fun newRow(rows: MutableList<Row>): Row = mutableMapOf<String, Any?>("id" to nextId++).also { rows += it }

    private fun catalogue(name: String): List<Map<String, Any?>> =
        catalogue.getAsJsonArray(name).map { gson.fromJson<Map<String, Any?>>(it, Map::class.java) }

    private fun models(seriesId: String?) = catalogue("models").filter { it["series_id"] == seriesId }

    private fun page(list: List<Any?>, p: Map<String, String>): Map<String, Any?> {
        val size = p["page_size"]?.toInt() ?: 20
        val page = p["page"]?.toInt() ?: 1
        return mapOf(
            "list" to list.drop((page - 1) * size).take(size),
            "pagination" to mapOf("total_count" to list.size, "page_count" to ceil(list.size / size.toDouble()).toInt(),
                "page" to page, "page_size" to size),
        )
    }

    private fun Map<String, String>.need(key: String) = this[key] ?: throw Failure("缺少参数 $key", 10000)

    private fun num(value: Any?) = (value as Number?)?.toDouble() ?: 0.0

    private fun round(value: Double) = Math.round(value * 100) / 100.0

    private fun now() = format(Date())

    private fun format(date: Date) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date)

    private fun parseDate(text: String) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss".take(text.length), Locale.US).parse(text)!!

    private companion object {
        const val DAY = 24 * 3600 * 1000L
        val PERIOD_MONTHS = mapOf(1 to 3, 2 to 6, 4 to 12)
        val PERIOD_LABELS = listOf("近三个月", "近半年", "今年", "近一年", "全部")
        val COST_TYPES = listOf("小保养", "大保养", "保险", "罚款", "修车", "停车费", "洗车", "其它", "过路费")
    }
}
