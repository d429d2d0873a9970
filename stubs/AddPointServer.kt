/*
 * Stand-in for the app's server, which can't be had here. Not the real server: a small HTTP server
 * on this machine's loopback that answers the five POST calls of RetrofitClient's service from its
 * own settings and from the deposits it records, which it keeps in memory.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AddPointServer(
    private val accountHolderName: String,
    private val upiPaymentId: String,
    private val minAmt: Long,
    private val maxAmt: Long
) {
    private class Deposit(val token: String, val amount: Long, val fields: JsonObject)

    /** Newest first; only the server's one dispatcher thread touches it. */
    private val deposits = ArrayList<Deposit>()
    private lateinit var server: HttpServer

    /** Listens on the loopback at [port], 0 for any free one, and returns the base URL. */
    fun start(port: Int): String {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        answer("addpoint_bank_details") {
            val details = JsonObject()
            details.addProperty("ac_holder_name", accountHolderName)
            details.addProperty("upi_payment_id", upiPaymentId)
            JsonObject().apply { add("bank_details", JsonArray().apply { add(details) }) }
        }
        answer("addpoint_last_point_request") {
            JsonObject().apply {
                addProperty("min_amt", minAmt.toString())
                addProperty("max_amt", maxAmt.toString())
            }
        }
        answer("addpoint_point_added_history") { request ->
            val result = JsonArray()
            depositsOf(request).forEach { result.add(it.fields) }
            JsonObject().apply { add("result", result) }
        }
        answer("withdraw_transaction_history") { request ->
            JsonObject().apply {
                addProperty("status", true)
                addProperty("wallet_amt", depositsOf(request).sumOf { it.amount }.toString())
            }
        }
        answer("addpoint_point_added") { request -> addPoints(request) }
        server.start()
        return "http://${server.address.address.hostAddress}:${server.address.port}/"
    }

    fun stop() = server.stop(0)

    private fun depositsOf(request: JsonObject) =
        deposits.filter { it.token == request["unique_token"].asString }

    private fun addPoints(request: JsonObject): JsonObject {
        val amount = request["amount"].asString.toLongOrNull()
        val txnId = request["txn_id"].asString
        val reply = JsonObject()
        reply.addProperty("status", false)
        when {
            amount == null || amount < minAmt || amount > maxAmt ->
                reply.addProperty("msg", "Amount must be a number from $minAmt to $maxAmt")
            deposits.any { it.fields["txn_id"].asString == txnId } ->
                reply.addProperty("msg", "Transaction $txnId is already recorded")
            else -> {
                val fields = JsonObject()
                fields.addProperty("amount", amount.toString())
                fields.addProperty("txn_id", txnId)
                fields.addProperty("request_amount", request["request_amount"].asString)
                fields.addProperty("payment_method", when {
                    request["upigpay"].asString == "1" -> "Google Pay"
                    request["upiphonepe"].asString == "1" -> "PhonePe"
                    else -> "Other UPI"
                })
                fields.addProperty("insert_date",
                    SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(Date()))
                fields.addProperty("fund_status", "Approved")
                fields.addProperty("deposit_type", "UPI")
                fields.addProperty("reject_remark", "")
                deposits.add(0, Deposit(request["unique_token"].asString, amount, fields))
                reply.addProperty("status", true)
                reply.addProperty("msg", "$amount points added to your wallet")
            }
        }
        return reply
    }

    private fun answer(path: String, reply: (JsonObject) -> JsonObject) {
        server.createContext("/$path") { exchange ->
            val request = Gson().fromJson(InputStreamReader(exchange.requestBody, Charsets.UTF_8), JsonObject::class.java)
            val body = reply(request).toString().toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }
}
