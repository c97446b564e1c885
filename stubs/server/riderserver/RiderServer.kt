// Replacement for the rider server (HTTP API and WebSocket), which cannot be had here. It listens on
// loopback only, on OkHttp's MockWebServer, and answers every endpoint that the app calls from its
// own state, seeded by stubs/server/rider-data.json: riders, orders, settlements, articles and config
// values. Replies are JSON {code, msg, data}: 200 on success, another code with a message on a refusal.
// GET /uploads/... serves an uploaded file, or a file of that path beside the data file (the avatars).
package riderserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class RiderServer(private val dataFile: File = File("stubs/server/rider-data.json")) {

    private class Refusal(val code: Int, message: String) : Exception(message)

    private class Order(json: JsonObject, val createtime: Long) {
        val id = json["id"].asInt
        val orderNo = json["order_no"].asInt
        val orderSn: String = json["order_sn"].asString
        val startAddress: String = json["start_address"].asString
        val endAddress: String = json["end_address"].asString
        val endLat: String = json["end_lat"].asString
        val endLng: String = json["end_lng"].asString
        val mobile: String = json["mobile"].asString
        val orderAmount: String = json["order_amount"].asString
        val price: String = json["price"].asString
        val payName: String = json["pay_name"].asString
        val userNote: String = json["user_note"].asString
        val goods = json["goods"].asJsonArray.map { it.asJsonObject }

        /** 1 open, 2 to be picked up, 3 to be served, 4 completed (the data file's delivered orders) */
        var state = if (json.has("service_time")) 4 else 1
        var riderId = json["rider_id"]?.asInt ?: 0
        var serviceTime = json["service_time"]?.asLong ?: 0L
        var images = ""
    }

    /** status: 1 pending, 2 settled, 3 returned with the note as its reason */
    private class Settlement(val id: Int, val riderId: Int, val price: String, val createtime: Long, val status: Int = 1, val note: String = "")

    private val gson = Gson()
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val riders = data["riders"].asJsonArray.map { it.asJsonObject }.associateBy { it["id"].asInt }
    private var orders = listOf<Order>()
    private val articles = data["articles"].asJsonArray.map { it.asJsonObject }.associateBy { it["id"].asInt }
    private val config = data["config"].asJsonObject

    private val outbox = mutableMapOf<String, String>()
    private val tokens = mutableMapOf<String, Int>()
    private val balances = mutableMapOf<Int, Double>()
    private val settlements = mutableListOf<Settlement>()
    private val positions = mutableMapOf<Int, Pair<Double, Double>>()
    /** Each uploaded file's bytes, by the url that the server answered. */
    private val uploads = mutableMapOf<String, ByteArray>()

    private val server = MockWebServer()

    init {
        reset()
    }

    /** Back to the data file's state: its orders and settlements, no codes, logins or balances. */
    @Synchronized
    fun reset() {
        orders = data["orders"].asJsonArray.map { Order(it.asJsonObject, now()) }
        listOf(outbox, tokens, balances, positions).forEach { it.clear() }
        settlements.clear()
        settlements.addAll(data["settlements"].asJsonArray.map { it.asJsonObject }.map {
            Settlement(it["id"].asInt, it["rider_id"].asInt, it["price"].asString, it["createtime"].asLong, it["status"].asInt, it["note"].asString)
        })
        uploads.clear()
    }

    val baseUrl: String get() = server.url("/").toString()
    val wsUrl: String get() = server.url("/wss").toString().replaceFirst("http", "ws")

    fun start(): RiderServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getLoopbackAddress(), 0)
        println("[rider server] listening on $baseUrl (WebSocket $wsUrl)")
        return this
    }

    fun shutdown() = server.shutdown()

    /** The last SMS code sent to a mobile, as its owner reads it. */
    @Synchronized
    fun smsCode(mobile: String): String? = outbox[mobile]

    @Synchronized
    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        if (url.encodedPath == "/wss") return MockResponse().withWebSocketUpgrade(socketListener)
        if (url.encodedPath.startsWith("/uploads/")) {
            val file = File(dataFile.absoluteFile.parentFile, url.encodedPath)
            val bytes = uploads[url.encodedPath] ?: file.takeIf { it.isFile }?.readBytes() ?: return MockResponse().setResponseCode(404)
            return MockResponse().setBody(Buffer().write(bytes))
        }
        val form = if (request.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true)
            parseForm(request.body.readUtf8()) else emptyMap()
        fun param(name: String): String = url.queryParameter(name) ?: form[name] ?: ""
        val body = try {
            reply(200, "成功", route(url.encodedPath, request, ::param))
        } catch (refusal: Refusal) {
            reply(refusal.code, refusal.message!!, null)
        }
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body)
    }

    private fun route(path: String, request: RecordedRequest, param: (String) -> String): Any? {
        when (path) {
            "/rider/sms/send" -> {
                val mobile = param("mobile")
                if (mobile.isEmpty()) throw Refusal(0, "请输入有效的手机号")
                val code = (1000..9999).random().toString()
                outbox[mobile] = code
                println("[rider server] SMS to $mobile (${param("event")}): $code")
                return null
            }
            "/rider/user/mobilelogin" -> {
                val mobile = param("mobile")
                if (outbox[mobile] == null || outbox[mobile] != param("captcha")) throw Refusal(0, "验证码错误")
                outbox.remove(mobile)
                val rider = riders.values.firstOrNull { it["mobile"].asString == mobile }
                    ?: throw Refusal(0, "该手机号未注册骑手")
                val riderId = rider["id"].asInt
                val token = UUID.randomUUID().toString()
                tokens[token] = riderId
                return mapOf(
                    "isNew" to false, "is_member" to false,
                    "userinfo" to mapOf(
                        "avatar" to rider["avatar"].asString, "createtime" to now(), "expires_in" to 2592000,
                        "expiretime" to now() + 2592000, "id" to riderId, "mobile" to mobile,
                        "money" to money(balances[riderId] ?: 0.0), "nickname" to rider["nickname"].asString,
                        "token" to token, "user_id" to riderId
                    )
                )
            }
            "/rider/common/upload" -> {
                val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
                    ?: throw Refusal(0, "请选择上传文件")
                val reader = MultipartReader(request.body, boundary)
                val part = generateSequence { reader.nextPart() }
                    .firstOrNull { it.headers["Content-Disposition"]?.contains("name=\"file\"") == true }
                    ?: throw Refusal(0, "请选择上传文件")
                val name = Regex("filename=\"([^\"]*)\"").find(part.headers["Content-Disposition"]!!)?.groupValues?.get(1) ?: ""
                val url = "/uploads/${UUID.randomUUID()}.${name.substringAfterLast('.', "jpg")}"
                uploads[url] = part.body.readByteArray()
                return mapOf("url" to url)
            }
        }
        val riderId = tokens[request.getHeader("token") ?: ""] ?: throw Refusal(401, "请先登录")
        when (path) {
            "/rider/common/config_value" -> return config[param("name")]?.asString ?: throw Refusal(0, "配置不存在")
            "/rider/common/get_article" -> {
                val article = articles[param("id").toIntOrNull()] ?: throw Refusal(0, "文章不存在")
                return mapOf(
                    "cate_id" to 1, "content" to article["content"].asString, "create_time" to now(),
                    "delete_time" to null, "desc" to article["desc"].asString, "id" to article["id"].asInt,
                    "image" to "", "release_time" to "", "status" to "normal",
                    "title" to article["title"].asString, "update_time" to now()
                )
            }
            "/rider/rider_order/order_list_tap" -> {
                val mine = orders.filter { it.riderId == riderId }
                return mapOf("to_be_picked_up" to mine.count { it.state == 2 }, "to_be_served" to mine.count { it.state == 3 })
            }
            "/rider/rider_order/send_order_list" -> {
                val state = param("type").toIntOrNull()?.takeIf { it == 2 || it == 3 } ?: throw Refusal(0, "订单类型错误")
                return orders.filter { it.riderId == riderId && it.state == state }.map { listEntry(it, param("lat"), param("lng")) }
            }
            "/rider/rider_order/send_order_details" -> {
                val order = riderOrder(riderId, param("rider_order_id"))
                return listEntry(order, param("lat"), param("lng")) + mapOf(
                    "end_lat" to order.endLat, "end_lng" to order.endLng, "pay_name" to order.payName, "price" to order.price
                )
            }
            "/rider/rider_order/order_details_complete" -> {
                val order = riderOrder(riderId, param("rider_order_id"))
                if (order.state != 4) throw Refusal(0, "订单未完成")
                return mapOf(
                    "createtime" to order.createtime, "end_address" to order.endAddress, "end_lat" to order.endLat,
                    "end_lng" to order.endLng, "id" to order.id, "mobile" to order.mobile,
                    "order_amount" to order.orderAmount, "order_goods" to order.goods, "order_id" to order.id.toString(),
                    "pay_name" to order.payName, "price" to order.price, "start_address" to order.startAddress,
                    "user_note" to order.userNote, "order_sn" to order.orderSn
                )
            }
            "/rider/rider_order/order_log" -> {
                val done = deliveredToday(riderId)
                    .sortedWith(compareByDescending<Order> { it.serviceTime }.thenByDescending { it.id })
                return page(done, param("page"), param("limit")).map {
                    mapOf(
                        "end_address" to it.endAddress, "order_sn" to it.orderSn, "price" to it.price,
                        "service_time" to it.serviceTime, "start_address" to it.startAddress, "id" to it.id
                    )
                }
            }
            "/rider/rider_order/receiving_orders" -> {
                val order = order(param("rider_order_id"))
                if (order.state != 1) throw Refusal(0, "该订单已被抢")
                order.state = 2
                order.riderId = riderId
                return null
            }
            "/rider/rider_order/withdrawal" -> {
                val order = riderOrder(riderId, param("rider_order_id"))
                if (order.state != 2) throw Refusal(0, "订单不是待取货状态")
                if (order.orderSn != param("order_sn")) throw Refusal(0, "取货码与订单不符")
                order.state = 3
                return null
            }
            "/rider/rider_order/service_order" -> {
                val order = riderOrder(riderId, param("rider_order_id"))
                if (order.state != 3) throw Refusal(0, "订单不是待送达状态")
                if (param("images") !in uploads) throw Refusal(0, "请上传送达照片")
                order.state = 4
                order.serviceTime = now()
                order.images = param("images")
                balances[riderId] = (balances[riderId] ?: 0.0) + order.price.toDouble()
                return null
            }
            "/rider/user/get_user_info" -> {
                val rider = riders.getValue(riderId)
                return listOf("id_number", "job_number", "mobile", "nickname", "id", "cash_type", "pay_account")
                    .associateWith { rider[it] }
            }
            "/rider/user/personal_data" -> {
                val done = deliveredToday(riderId)
                return mapOf("money" to done.sumOf { it.price.toDouble() }.toInt(), "num" to done.size)
            }
            "/rider/user/today_data" -> {
                val done = deliveredToday(riderId)
                return mapOf(
                    "money" to money(done.sumOf { it.price.toDouble() }), "num" to done.size,
                    "user_money" to money(balances[riderId] ?: 0.0),
                    "withdrawal_total_money" to money(settlements.filter { it.riderId == riderId }.sumOf { it.price.toDouble() })
                )
            }
            "/rider/user/cash_add" -> {
                val balance = balances[riderId] ?: 0.0
                if (balance <= 0.0) throw Refusal(0, "暂无可结算金额")
                settlements.add(Settlement(settlements.size + 1, riderId, money(balance), now()))
                balances[riderId] = 0.0
                return null
            }
            "/rider/user/cash_log" -> {
                val mine = settlements.filter { it.riderId == riderId }.sortedByDescending { it.id }
                return page(mine, param("page"), param("limit")).map {
                    mapOf(
                        "createtime" to it.createtime, "id" to it.id, "price" to it.price,
                        "rider_id" to it.riderId, "note" to it.note, "status" to it.status
                    )
                }
            }
        }
        throw Refusal(404, "接口不存在")
    }

    private val socketListener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = synchronized(this@RiderServer) { socketReply(text) } ?: return
            webSocket.send(message)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {}
    }

    private fun socketReply(text: String): String? {
        val request = try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            return null
        }
        fun field(name: String) = request[name]?.takeIf { !it.isJsonNull }?.asString ?: ""
        val action = field("action")
        val riderId = tokens[field("token")]
            ?: return gson.toJson(mapOf("code" to 401, "msg" to "请先登录", "controller" to field("controller"), "action" to action, "data" to null))
        val data: Any? = when (action) {
            "set_rider_coordinate" -> {
                val lat = field("lat").toDoubleOrNull() ?: return null
                val lng = field("lng").toDoubleOrNull() ?: return null
                positions[riderId] = lat to lng
                return null
            }
            "send_order_list" -> orders.filter { it.state == 1 }.map { listEntry(it, field("lat"), field("lng")) }
            else -> return gson.toJson(mapOf("code" to 0, "msg" to "未知操作", "controller" to field("controller"), "action" to action, "data" to null))
        }
        return gson.toJson(mapOf("code" to 200, "msg" to "成功", "controller" to field("controller"), "action" to action, "data" to data))
    }

    /** Where the rider last said to be, over the WebSocket. */
    @Synchronized
    fun position(riderId: Int): Pair<Double, Double>? = positions[riderId]

    /** The rider's orders delivered since the local day's midnight. */
    private fun deliveredToday(riderId: Int): List<Order> {
        val today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        return orders.filter { it.riderId == riderId && it.state == 4 && it.serviceTime >= today }
    }

    private fun order(id: String) = orders.firstOrNull { it.id.toString() == id } ?: throw Refusal(0, "订单不存在")

    private fun riderOrder(riderId: Int, id: String) = order(id).takeIf { it.riderId == riderId } ?: throw Refusal(0, "订单不存在")

    private fun listEntry(order: Order, lat: String, lng: String) = mapOf(
        "createtime" to order.createtime, "distance" to distance(lat, lng, order), "end_address" to order.endAddress,
        "id" to order.id, "mobile" to order.mobile, "order_amount" to order.orderAmount,
        "start_address" to order.startAddress, "user_note" to order.userNote, "order_no" to order.orderNo
    )

    /** Metres along the earth's surface from lat/lng to the order's end point. */
    private fun distance(lat: String, lng: String, order: Order): Int {
        val lat1 = Math.toRadians(lat.toDoubleOrNull() ?: throw Refusal(0, "定位信息错误"))
        val lng1 = Math.toRadians(lng.toDoubleOrNull() ?: throw Refusal(0, "定位信息错误"))
        val lat2 = Math.toRadians(order.endLat.toDouble())
        val lng2 = Math.toRadians(order.endLng.toDouble())
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lng2 - lng1) / 2).pow(2)
        return (2 * 6371000.0 * asin(sqrt(h))).roundToInt()
    }

    private fun <T> page(items: List<T>, page: String, limit: String): List<T> {
        val size = limit.toIntOrNull()?.takeIf { it > 0 } ?: 10
        val from = ((page.toIntOrNull()?.takeIf { it > 0 } ?: 1) - 1) * size
        return items.drop(from).take(size)
    }

    private fun reply(code: Int, msg: String, data: Any?) = gson.toJson(mapOf("code" to code, "msg" to msg, "data" to data))

    private fun parseForm(body: String) = body.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun money(value: Double) = String.format(Locale.ROOT, "%.2f", value)

    private fun now() = System.currentTimeMillis() / 1000
}
