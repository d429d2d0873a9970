package com.melrovo.transfer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.melrovo.AppDelegate
import com.melrovo.R
import com.melrovo.all_adapter.AddpointHistoryAdapter
import com.melrovo.model.AddpointHistoryDataholder
import com.melrovo.retrofit.AppKeyHolderClass
import com.melrovo.retrofit.RetrofitClient
import com.melrovo.session.MySession

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpiPaymentFragment : Fragment() {

    /**
     * Backing list for the history adapter; it is cleared at the start of every history fetch and
     * refilled from the response, so a refresh does not duplicate rows.
     */
    private val adapterList = ArrayList<AddpointHistoryDataholder>()

    private lateinit var progressBar: RelativeLayout
    private lateinit var session: MySession
    private lateinit var radioGroup: RadioGroup
    private lateinit var proceedButton: Button
    private lateinit var pointsED: EditText
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * These strings are filled only later: the payee fields and limits by network callbacks, the
     * amount by the proceed button. Each stays uninitialized until its source runs, which is why
     * the proceed button tests two of them before use.
     */
    private lateinit var accountHolderName: String
    private lateinit var upiPaymentId: String
    private lateinit var transactionAmount: String
    private lateinit var minAmt: String
    private lateinit var maxAmt: String
    /**
     * Passed to startActivityForResult and compared in onActivityResult to pick the payment app's
     * result out from any other activity result.
     */
    private val UPI_PAYMENT_REQUEST_CODE = 58595

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_upi_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById(R.id.progressbar2)
        session = MySession(requireContext())
        radioGroup = view.findViewById(R.id.addpoint_Radiogroup)
        proceedButton = view.findViewById(R.id.user_proceed_Button)
        pointsED = view.findViewById(R.id.addpoint_apppoints)
        swipeRefreshLayout = view.findViewById(R.id.addpoint_swiprefresh)
        recyclerView = view.findViewById(R.id.Add_point_recyclerview)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The swipe indicator is reset at once; the request's own progress overlay shows loading
        // until the history response or failure arrives.
        swipeRefreshLayout.setOnRefreshListener {
            fetchPointHistory()
            swipeRefreshLayout.isRefreshing = false
        }

        proceedButton.setOnClickListener {
            // An empty field is flagged on the input itself and nothing is sent.
            if (pointsED.text.isEmpty()) {
                pointsED.error = "Enter Points"
                return@setOnClickListener
            }
            // Limits and payee id come from separate async calls, and reading an unset lateinit
            // field throws, so the click is refused until both responses have been stored. maxAmt
            // is assigned in the same callback as minAmt, and accountHolderName in the same
            // callback as upiPaymentId.
            if (!::minAmt.isInitialized || !::upiPaymentId.isInitialized) {
                AppDelegate.showAnimatedSnackBarError(pointsED, "Unable to connect", requireContext())
                return@setOnClickListener
            }

            val enteredPoints = pointsED.text.toString().toLong()
            // Worked example with limits "10" and "10000": entering 5 shows the minimum error,
            // 20000 shows the maximum error, and 500 passes both checks so payment starts. The
            // bounds are inclusive, so exactly 10 or 10000 is accepted.
            when {
                enteredPoints < minAmt.toLong() -> {
                    AppDelegate.showAnimatedSnackBarError(
                        pointsED,
                        "Should be greater than minimum amount $minAmt",
                        requireContext()
                    )
                }

                enteredPoints > maxAmt.toLong() -> {
                    AppDelegate.showAnimatedSnackBarError(
                        pointsED,
                        "Should be less than maximum amount $maxAmt",
                        requireContext()
                    )
                }

                else -> {
                    // Kept in a field because onActivityResult reports this amount to the server
                    // after the payment app returns, long after this listener has finished.
                    transactionAmount = pointsED.text.toString()
                    payUsingUpi()
                }
            }
        }

        // Preset amount buttons
        val amount100Button: MaterialButton = requireView().findViewById(R.id.materialButton1)
        // Each preset writes its amount into the field and moves the cursor to the end, so further
        // typing appends; validation still happens only when proceed is tapped.
        amount100Button.setOnClickListener {
            pointsED.setText("100")
            pointsED.setSelection(pointsED.text.length)
        }

        val amount200Button: MaterialButton = requireView().findViewById(R.id.materialButton2)
        amount200Button.setOnClickListener {
            pointsED.setText("200")
            pointsED.setSelection(pointsED.text.length)
        }

        val amount300Button: MaterialButton = requireView().findViewById(R.id.materialButton3)
        amount300Button.setOnClickListener {
            pointsED.setText("300")
            pointsED.setSelection(pointsED.text.length)
        }

        val amount500Button: MaterialButton = requireView().findViewById(R.id.materialButton4)
        amount500Button.setOnClickListener {
            pointsED.setText("500")
            pointsED.setSelection(pointsED.text.length)
        }

        val amount1000Button: MaterialButton = requireView().findViewById(R.id.materialButton5)
        amount1000Button.setOnClickListener {
            pointsED.setText("1000")
            pointsED.setSelection(pointsED.text.length)
        }

        // The four requests run concurrently with no ordering between them. Several of them toggle
        // the single progress overlay, so it hides as soon as any one of those reports back.
        fetchAdminDetails()
        fetchAmountLimits()
        fetchPointHistory()
        fetchWalletBalance()
    }

    /**
     * Loads the payee details the UPI link needs. Only the first element of bank_details is used,
     * and an empty or missing array leaves both fields unset, so the proceed button keeps
     * refusing.
     */
    private fun fetchAdminDetails() {
        showProgress(true)
        // Every request in this class sends these three identifying properties; the add-money call
        // adds transaction fields to the same set.
        val jsonObject = JsonObject().apply {
            addProperty("app_key", AppKeyHolderClass().appKey)
            addProperty("env_type", "Prod")
            addProperty("unique_token", session.session_userid)
        }

        RetrofitClient.service.AddpointbankdetailsApi(jsonObject).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    val responseObj = response.body()
                    val adminDetails = responseObj?.getAsJsonArray("bank_details")
                    adminDetails?.takeIf { it.size() > 0 }?.let {
                        val obj = it[0].asJsonObject
                        accountHolderName = obj["ac_holder_name"].asString
                        upiPaymentId = obj["upi_payment_id"].asString
                    }
                }
                showProgress(false)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // The callback can arrive after the view is destroyed; returning early avoids
                // touching requireContext and the views of a detached fragment.
                if (view == null) return
                AppDelegate.showAnimatedSnackBarError(pointsED, "Unable to connect", requireContext())
                showProgress(false)
            }
        })
    }

    private fun fetchAmountLimits() {
        val jsonObject = JsonObject().apply {
            addProperty("app_key", AppKeyHolderClass().appKey)
            addProperty("env_type", "Prod")
            addProperty("unique_token", session.session_userid)
        }

        RetrofitClient.service.Addpoint_lastpointrequest_Api(jsonObject).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    val responseObj = response.body()
                    // A successful response with the field missing, or with a null body, falls
                    // back to 10 and 10000. An unsuccessful response leaves both limits unset.
                    minAmt = responseObj?.get("min_amt")?.asString ?: "10"
                    maxAmt = responseObj?.get("max_amt")?.asString ?: "10000"
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view == null) return
                AppDelegate.showAnimatedSnackBarError(pointsED, "Unable to connect", requireContext())
            }
        })
    }

    private fun fetchPointHistory() {
        // Cleared before the request rather than on response, so the list is empty while the call
        // is in flight; the adapter is replaced only once the response arrives.
        adapterList.clear()
        showProgress(true)

        val jsonObject = JsonObject().apply {
            addProperty("app_key", AppKeyHolderClass().appKey)
            addProperty("env_type", "Prod")
            addProperty("unique_token", session.session_userid)
        }

        RetrofitClient.service.Addpoint_pointAdded_HistoryApi(jsonObject).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (view == null) return
                if (response.isSuccessful) {
                    val responseObj = response.body()
                    // Each result object supplies all seven fields as strings, in the order the
                    // data holder takes them. A missing array yields no rows, and an empty list is
                    // shown.
                    responseObj?.getAsJsonArray("result")?.forEach { result ->
                        val obj = result.asJsonObject
                        adapterList.add(
                            AddpointHistoryDataholder(
                                obj["amount"].asString,
                                obj["txn_id"].asString,
                                obj["payment_method"].asString,
                                obj["insert_date"].asString,
                                obj["fund_status"].asString,
                                obj["deposit_type"].asString,
                                obj["reject_remark"].asString
                            )
                        )
                    }
                    // A new adapter is attached on every successful fetch instead of notifying the
                    // old one.
                    recyclerView.adapter = AddpointHistoryAdapter(requireContext(), adapterList)
                }
                showProgress(false)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view == null) return
                AppDelegate.showAnimatedSnackBarError(pointsED, "Unable to connect", requireContext())
                showProgress(false)
            }
        })
    }

    private fun fetchWalletBalance() {

        val jsonvalues = JsonObject()
        jsonvalues.addProperty("app_key", AppKeyHolderClass().appKey)
        jsonvalues.addProperty("env_type", "Prod")
        jsonvalues.addProperty("unique_token", session.session_userid)

        RetrofitClient.service.WithdrowTransactionHistory(jsonvalues).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (view == null) return
                if (response.isSuccessful) {
                    // JsonElement.toString returns JSON text, so a string value like "250" comes
                    // out quoted. Stripping the quotes leaves the bare number for display, giving
                    // ₹ 250.
                    val walletamt = response.body()?.get("wallet_amt").toString().replace("\"", "")

                    val userpointtxttop = requireView().findViewById<TextView>(R.id.userpointtxttop)
                    userpointtxttop.text = "₹ $walletamt"
                }
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view == null) return
                AppDelegate.showAnimatedSnackBarError(pointsED, "Unable to connect", requireContext())
                showProgress(false)
            }
        })
    }

    /**
     * Builds a UPI deep link from the stored payee fields and the validated amount and hands it to
     * an app chooser; the result returns through onActivityResult under the request code.
     */
    private fun payUsingUpi() {
        // When the server sends an empty holder name, the app name is shown as the payee instead;
        // the same value feeds the note text.
        if (accountHolderName.isEmpty()) {
            accountHolderName = getString(R.string.app_name)
        }

        val uri = Uri.Builder()
            .scheme("upi")
            .authority("pay")
            .appendQueryParameter("pa", upiPaymentId)
            .appendQueryParameter("pn", accountHolderName)
            .appendQueryParameter("tn", "Paying to $accountHolderName")
            .appendQueryParameter("am", transactionAmount)
            .appendQueryParameter("cu", "INR")
            .build()

        val upiIntent = Intent(Intent.ACTION_VIEW).apply { data = uri }
        val chooser = Intent.createChooser(upiIntent, "Pay with")

        // The resolve check runs on the bare UPI intent, not the chooser, because a chooser intent
        // always has a target. With no UPI handler installed, the user gets a message instead.
        if (upiIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivityForResult(chooser, UPI_PAYMENT_REQUEST_CODE)
        } else {
            AppDelegate.showAnimatedSnackBarError(pointsED, "No UPI app found", requireContext())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UPI_PAYMENT_REQUEST_CODE) {
            // Status, ids and package become empty strings when the data or an extra is absent, so
            // the later comparisons never see null.
            val status = data?.getStringExtra("Status")?.trim().orEmpty()
            val response = data?.extras?.toString().orEmpty()
            val packageName = data?.`package`.orEmpty()

            // A null result intent, or one without extras, gives a blank string here and is
            // treated as failure without calling the server.
            if (response.isBlank()) {
                AppDelegate.showAnimatedSnackBarError(pointsED, "Payment Failed!",
                    requireContext()
                )
            } else {
                when {
                    status.equals("SUCCESS", ignoreCase = true) -> {
                        val transactionId = data?.getStringExtra("txnId").orEmpty()
                        val transactionRef = data?.getStringExtra("txnRef").orEmpty()

                        // The returning package name decides the flag pair sent to
                        // RetrofitAddMoneyApicall: "gpay" or "google" passes ("1","0"), "phonepe"
                        // passes ("0","1"), and "paytm" or any other package passes ("0","0"),
                        // which that method maps to otherupi. Branch order matters, so a name
                        // containing both "paytm" and "google" takes the first branch.
                        when {
                            packageName.contains("paytm", ignoreCase = true) -> {
                                RetrofitAddMoneyApicall(
                                    transactionAmount,
                                    transactionId,
                                    transactionRef,
                                    "0",
                                    "0"
                                )
                            }

                            packageName.contains("phonepe", ignoreCase = true) -> {
                                RetrofitAddMoneyApicall(
                                    transactionAmount,
                                    transactionId,
                                    transactionRef,
                                    "0",
                                    "1"
                                )
                            }

                            packageName.contains("gpay", ignoreCase = true) ||
                                    packageName.contains("google", ignoreCase = true) -> {
                                RetrofitAddMoneyApicall(
                                    transactionAmount,
                                    transactionId,
                                    transactionRef,
                                    "1",
                                    "0"
                                )
                            }

                            else -> {
                                RetrofitAddMoneyApicall(
                                    transactionAmount,
                                    transactionId,
                                    transactionRef,
                                    "0",
                                    "0"
                                )
                            }
                        }
                    }

                    // Any other status, including an empty one, falls through to the generic
                    // message below.
                    status.equals("FAILURE", ignoreCase = true) ||
                            status.equals("FAILED", ignoreCase = true) -> {
                        AppDelegate.showAnimatedSnackBarError(pointsED, "Payment Failed",
                            requireContext()
                        )
                    }

                    else -> {
                        AppDelegate.showAnimatedSnackBarError(pointsED, "Something went wrong, contact admin!",
                            requireContext()
                        )
                    }
                }
            }
        }
    }


    /**
     * Reports a completed UPI payment to the server. The amount is sent as both amount and
     * request_amount, and the last two arguments select exactly one of the three app flags.
     */
    private fun RetrofitAddMoneyApicall(getAmount: String, getTransID: String, getTransrefrence: String, getGpay: String, getPhonepe: String ) {

        showProgress(true)

        val jsonvalues = JsonObject()
        jsonvalues.addProperty("app_key", AppKeyHolderClass().appKey)
        jsonvalues.addProperty("env_type", "Prod")

        //Token credential
        jsonvalues.addProperty("unique_token", session.session_userid)
        jsonvalues.addProperty("amount", getAmount)
        jsonvalues.addProperty("txn_id", getTransID)
        jsonvalues.addProperty("txn_ref", getTransrefrence)
        jsonvalues.addProperty("request_amount", getAmount)

        // The gpay flag is checked first, so ("1","1") would mark only upigpay. With neither flag
        // set, as with ("0","0") from the paytm branch, otherupi becomes 1.
        if (getGpay == "1") {
            jsonvalues.addProperty("upigpay", "1")
            jsonvalues.addProperty("upiphonepe", "0")
            jsonvalues.addProperty("otherupi", "0")
        } else if (getPhonepe == "1") {
            jsonvalues.addProperty("upigpay", "0")
            jsonvalues.addProperty("upiphonepe", "1")
            jsonvalues.addProperty("otherupi", "0")
        } else {
            jsonvalues.addProperty("upigpay", "0")
            jsonvalues.addProperty("upiphonepe", "0")
            jsonvalues.addProperty("otherupi", "1")
        }

        RetrofitClient.service.Addpoint_pointAdded_Api(jsonvalues).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (view == null) return
                if (response.isSuccessful) {

                    // As with the balance, toString followed by quote stripping turns both a JSON
                    // string "true" and a JSON boolean true into the text true. A missing field
                    // becomes the text "null" and is shown as an error.
                    val messageGet = response.body()?.get("msg").toString().replace("\"", "")
                    val statusGet = response.body()?.get("status").toString().replace("\"", "")

                    if (statusGet == "true") {
                        AppDelegate.showAnimatedSnackBarSuccess(pointsED, messageGet,
                            requireContext()
                        )
                    } else {
                        AppDelegate.showAnimatedSnackBarError(pointsED, messageGet,
                            requireContext()
                        )
                    }

                    // The amount field is cleared after any server answer, success or error, but
                    // not when the request fails to reach the server.
                    pointsED.text.clear()
                }
                showProgress(false)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view == null) return
                AppDelegate.showAnimatedSnackBarError(
                    pointsED,
                    "Unable to Connect to Internet", requireContext()
                )
                showProgress(false)
            }
        })
    }

    /**
     * One overlay is shared by every request that calls this, with no counter, so each call simply
     * sets the latest visibility.
     */
    private fun showProgress(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }
}
