package com.melrovo.model

/** One deposit of points, as the point-added history lists it. */
data class AddpointHistoryDataholder(
    val amount: String,
    val txnId: String,
    val paymentMethod: String,
    val insertDate: String,
    val fundStatus: String,
    val depositType: String,
    val rejectRemark: String
)
