/*
 * Declares the server's five calls as Retrofit POSTs. Each call sends a Gson JsonObject as its
 * body and gets a JsonObject back, so callers read fields by name, with no typed models.
 */
package com.melrovo.retrofit

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    /**
     * The paths have no leading slash, so they resolve under the base URL's own path.
     */
    @POST("addpoint_bank_details")
    fun AddpointbankdetailsApi(@Body body: JsonObject): Call<JsonObject>

    @POST("addpoint_last_point_request")
    fun Addpoint_lastpointrequest_Api(@Body body: JsonObject): Call<JsonObject>

    @POST("addpoint_point_added_history")
    fun Addpoint_pointAdded_HistoryApi(@Body body: JsonObject): Call<JsonObject>

    @POST("withdraw_transaction_history")
    fun WithdrowTransactionHistory(@Body body: JsonObject): Call<JsonObject>

    @POST("addpoint_point_added")
    fun Addpoint_pointAdded_Api(@Body body: JsonObject): Call<JsonObject>
}
