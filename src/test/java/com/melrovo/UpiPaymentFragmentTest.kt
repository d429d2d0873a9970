/*
 * Drives the UPI top-up screen end to end under Robolectric. Before each test a fresh
 * AddPointServer starts on a free loopback port and the app's service is pointed at it. Most tests
 * then launch MainActivity and wait for the screen's opening calls. Tests act through views, the
 * shadowed package manager and activity results. They check what the screen shows, the newest
 * snackbar text, or what the server recorded. JUnit builds a new instance per test, so each test
 * gets its own server, and deposits never carry over between tests.
 */
package com.melrovo

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.melrovo.databinding.SingleWithdrawHistoryBinding
import com.melrovo.retrofit.RetrofitClient
import com.melrovo.transfer.UpiPaymentFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.AddPointServer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class UpiPaymentFragmentTest {

    /**
     * The bounds are 50 to 5000 points. The limit tests use values around them: 49, 50, 5000 and
     * 5001.
     */
    private val server = AddPointServer("Melrovo Admin", "melrovo@upi", 50, 5000)

    @Before
    fun startServer() {
        // Reassigning baseUrl rebuilds the service, so each test talks only to its own server.
        RetrofitClient.baseUrl = server.start(0)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun loadedScreen() = launch().also { activity -> idleUntil("the screen's calls") { activity.loaded() } }

    private val Activity.points get() = findViewById<EditText>(R.id.addpoint_apppoints)
    private val Activity.history get() = findViewById<RecyclerView>(R.id.Add_point_recyclerview)

    /**
     * The newest snackbar is taken to be the last SnackbarLayout among the content view's direct
     * children. The method returns its text, or null when none is there.
     */
    private fun Activity.snackbarText(): String? {
        val content = findViewById<ViewGroup>(android.R.id.content)
        val snackbar = (0 until content.childCount).map { content.getChildAt(it) }.lastOrNull { it is Snackbar.SnackbarLayout }
        return snackbar?.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    }

    private fun Activity.awaitSnackbar(text: String) =
        idleUntil("snackbar \"$text\"") { snackbarText() == text }

    /**
     * performClick runs the click handler at once. The one idle pass after it (the condition is
     * already true) lets work posted to the main looper run, such as showing a snackbar.
     */
    private fun Activity.proceedWith(points: String) {
        this.points.setText(points)
        findViewById<Button>(R.id.user_proceed_Button).performClick()
        idleUntil("the click") { true }
    }

    /** The device's part: a UPI app that takes upi:// links. */
    private fun Activity.installUpiApp() {
        // upiAnswer sets this same package name on its reply. With it, the success test finds the
        // deposit recorded as "Google Pay".
        val upiApp = ComponentName("com.google.android.apps.nbu.paisa.user", "Pay")
        shadowOf(packageManager).addActivityIfNotPresent(upiApp)
        shadowOf(packageManager).addIntentFilterForActivity(upiApp,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("upi") })
    }

    /** Pays [points] through the chooser and hands the fragment what the UPI app answers. */
    private fun Activity.payWith(points: String, answer: Intent) {
        proceedWith(points)
        // Takes the chooser that the screen started for a result and answers it with RESULT_OK and
        // the given intent. Without installUpiApp nothing is started, and this fails.
        val started = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, answer)
    }

    /**
     * The Status and txnId extras make up the UPI app's reply. txnId defaults to empty for replies
     * that carry none.
     */
    private fun upiAnswer(status: String, txnId: String = "") =
        Intent().putExtra("Status", status).putExtra("txnId", txnId).setPackage("com.google.android.apps.nbu.paisa.user")

    @Test
    fun start_showsHistoryAndBalanceTheServerHolds() {
        // deposit() sends the same session token the screen sends, which is empty here because no
        // login stores one, so the screen sees these deposits: 100 + 250 shows as "₹ 350".
        deposit("100", "T1")
        deposit("250", "T2")

        val activity = loadedScreen()

        assertEquals("₹ 350", activity.findViewById<TextView>(R.id.userpointtxttop).text.toString())
        assertEquals(2, activity.history.adapter!!.itemCount)
        // The server keeps deposits newest first, so row 0 is T2. deposit() sends upiphonepe "1",
        // which gives "PhonePe (UPI)".
        val newest = SingleWithdrawHistoryBinding.bind(activity.history.getChildAt(0))
        assertEquals("₹ 250", newest.withdrawRequestAmt.text.toString())
        assertEquals("Txn: T2", newest.withdrawRequestNo.text.toString())
        assertEquals("PhonePe (UPI)", newest.withdrawPaymentMethod.text.toString())
        assertEquals("Approved", newest.withdrawPaymentStatus.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressbar2).visibility)
    }

    @Test
    fun presetButtons_fillThePointsFieldWithTheCursorAtItsEnd() {
        val activity = loadedScreen()
        val presets = mapOf(R.id.materialButton1 to "100", R.id.materialButton2 to "200",
            R.id.materialButton3 to "300", R.id.materialButton4 to "500", R.id.materialButton5 to "1000")
        for ((button, points) in presets) {
            activity.findViewById<Button>(button).performClick()
            assertEquals(points, activity.points.text.toString())
            // The cursor must sit after the last character, for example selectionStart 4 for
            // "1000".
            assertEquals(points.length, activity.points.selectionStart)
        }
    }

    @Test
    fun proceed_refusesAnEmptyFieldAndAmountsOutsideTheLimits() {
        val activity = loadedScreen()

        // An empty field raises an error on the EditText itself, not a snackbar.
        activity.proceedWith("")
        assertEquals("Enter Points", activity.points.error.toString())

        // 49 and 5001 are one past each bound. 50 passes the limits and fails only because no UPI
        // app is installed in this test.
        activity.proceedWith("49")
        activity.awaitSnackbar("Should be greater than minimum amount 50")
        activity.proceedWith("5001")
        activity.awaitSnackbar("Should be less than maximum amount 5000")
        activity.proceedWith("50")
        activity.awaitSnackbar("No UPI app found")
    }

    @Test
    fun proceed_opensTheUpiChooserWithThePaymentUri() {
        val activity = loadedScreen()
        activity.installUpiApp()

        // 5000 is the maximum itself and is accepted.
        activity.proceedWith("5000")

        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The payment intent travels as the chooser's EXTRA_INTENT. Its query carries the payee
        // address and name from the bank details, a note, the typed amount and the currency.
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!
        assertEquals("upi://pay", "${uri.scheme}://${uri.authority}")
        assertEquals("melrovo@upi", uri.getQueryParameter("pa"))
        assertEquals("Melrovo Admin", uri.getQueryParameter("pn"))
        assertEquals("Paying to Melrovo Admin", uri.getQueryParameter("tn"))
        assertEquals("5000", uri.getQueryParameter("am"))
        assertEquals("INR", uri.getQueryParameter("cu"))
    }

    @Test
    fun paymentSuccess_recordsTheDepositOnceAndSaysWhenTheServerIsGone() {
        val activity = loadedScreen()
        activity.installUpiApp()

        // A success with a new transaction id posts the deposit. The snackbar then shows the
        // server's msg, and the points field is cleared.
        activity.payWith("300", upiAnswer("SUCCESS", "TX9"))
        activity.awaitSnackbar("300 points added to your wallet")
        assertEquals("", activity.points.text.toString())
        // Asks the server directly with the empty token. Exactly one record must exist, with
        // method "Google Pay", and both amount and request_amount must be the typed 300.
        val history = RetrofitClient.service.Addpoint_pointAdded_HistoryApi(JsonObject().apply {
            addProperty("unique_token", "")
        }).execute().body()!!.getAsJsonArray("result")
        assertEquals(1, history.size())
        assertEquals("Google Pay", history[0].asJsonObject["payment_method"].asString)
        assertEquals("300", history[0].asJsonObject["amount"].asString)
        assertEquals("300", history[0].asJsonObject["request_amount"].asString)

        // The same transaction id a second time is refused by the server, and its msg reaches the
        // snackbar, so no second record is made.
        activity.payWith("300", upiAnswer("SUCCESS", "TX9"))
        activity.awaitSnackbar("Transaction TX9 is already recorded")

        // Once the server is stopped, the deposit call cannot connect, and the screen reports
        // that.
        server.stop()
        activity.payWith("300", upiAnswer("SUCCESS", "TX10"))
        activity.awaitSnackbar("Unable to Connect to Internet")
    }

    @Test
    fun paymentFailureOrAnotherStatus_saysSo() {
        val activity = loadedScreen()
        activity.installUpiApp()

        // FAILURE gets its own message. Any other status, such as SUBMITTED, gets the generic one.
        activity.payWith("300", upiAnswer("FAILURE"))
        activity.awaitSnackbar("Payment Failed")
        activity.payWith("300", upiAnswer("SUBMITTED"))
        activity.awaitSnackbar("Something went wrong, contact admin!")
    }

    @Test
    fun swipeDown_loadsTheHistoryAgain() {
        val activity = loadedScreen()
        // There are no deposits before launch, so the list starts empty. T3 is added afterwards,
        // and only a reload can show it.
        assertEquals(0, activity.history.adapter!!.itemCount)
        deposit("700", "T3")

        // A swipe ends in the listener's call once the spinner's animation ends, which Robolectric
        // does not draw; so the test makes that call.
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.addpoint_swiprefresh)
        // mListener is a private field of SwipeRefreshLayout read by reflection, so renaming it in
        // the library breaks this test.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

        idleUntil("the history's new row") { activity.history.adapter!!.itemCount == 1 }
    }

    @Test
    fun unreachableServer_saysSoAndHidesTheProgress() {
        // Takes a free port and closes it at once, so connections to that address get nothing to
        // answer them.
        RetrofitClient.baseUrl = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/" }

        // There is no loaded() wait here, because the opening calls fail and loaded() would never
        // hold.
        val activity = launch()

        activity.awaitSnackbar("Unable to connect")
        idleUntil("the progress to hide") { activity.findViewById<View>(R.id.progressbar2).visibility == View.GONE }
        // Without the limits and the UPI details, proceeding says so again.
        activity.proceedWith("100")
        activity.awaitSnackbar("Unable to connect")
    }

    @Test
    fun leavingTheScreenBeforeItsAnswers_touchesNoneOfItsViews() {
        val activity = loadedScreen()
        // A second copy of the screen replaces the loaded one and is then removed at once, before
        // its opening calls can answer.
        val screen = UpiPaymentFragment()
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, screen).commitNow()
        activity.supportFragmentManager.beginTransaction().remove(screen).commitNow()

        // Its four calls answer on the main looper after it is gone.
        repeat(20) { Thread.sleep(50); idleUntil("the answers") { true } }
    }

    @Test
    fun historyRowBinding_bindsEveryViewOrNamesTheMissingOne() {
        // Only an activity is needed here, for its inflater and resources, so there is no wait for
        // the server.
        val activity = launch()
        val row = SingleWithdrawHistoryBinding.inflate(activity.layoutInflater)
        val views = mapOf(row.fulllayoutclick to R.id.fulllayoutclick,
            row.withdrawPaymentDate to R.id.withdraw_payment_date, row.withdrawPaymentMethod to R.id.withdraw_payment_method,
            row.withdrawPaymentRemark to R.id.withdraw_payment_remark, row.withdrawPaymentStatus to R.id.withdraw_payment_status,
            row.withdrawRequestAmt to R.id.withdraw_request_amt, row.withdrawRequestNo to R.id.withdraw_request_no)
        // Each binding field must carry the id of its layout view, and the id's resource name is
        // the failure message.
        views.forEach { (view, id) -> assertEquals(activity.resources.getResourceName(id), id, view.id) }

        // Once a required view is removed, the generated bind throws a NullPointerException whose
        // message names that view's id.
        row.fulllayoutclick.removeView(row.withdrawPaymentStatus)
        val error = assertThrows(NullPointerException::class.java) { SingleWithdrawHistoryBinding.bind(row.root) }
        assertEquals("Missing required view with ID: com.melrovo:id/withdraw_payment_status", error.message)
    }
}
