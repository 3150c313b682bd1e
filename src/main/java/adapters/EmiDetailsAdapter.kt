/*
 * Binds EMIDetailsResult rows into a RecyclerView. onCreateViewHolder inflates item_emi_details
 * into a Holder, and onBindViewHolder fills that Holder's text views from the item at the
 * position, using formatted string resources. The adapter keeps a reference to the list it is
 * given, so getItemCount reflects later changes to that list.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.onemode.R
import com.android.onemode.models.emiDetails.EMIDetailsResult

/**
 * One row per EMI: amount, due date, status, and the payment date and mode where the server gives
 * them. mode is the screen's adapter mode (AntiTheftActivity.getAdapterMode()).
 */
class EmiDetailsAdapter(
    private val context: Context,
    val mode: Int,
    private val items: ArrayList<EMIDetailsResult>
) : RecyclerView.Adapter<EmiDetailsAdapter.Holder>() {

    /**
     * Looks up the four text views once per inflated row, so each bind only sets text and
     * visibility.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val amount: TextView = view.findViewById(R.id.emiAmountText)
        val date: TextView = view.findViewById(R.id.emiDateText)
        val status: TextView = view.findViewById(R.id.emiStatusText)
        val payment: TextView = view.findViewById(R.id.emiPaymentText)
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row to itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_emi_details, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.amount.text = context.getString(R.string.emi_amount, item.emiAmount)
        holder.date.text = context.getString(R.string.emi_date, item.emiDate)
        holder.status.text = context.getString(R.string.emi_status, item.status)
        // Payment date and mode are kept only when they are not null, not blank and not the text
        // "null" in any letter case; for example ("null", "UPI") gives ["UPI"], shown as UPI, and
        // (null, " ") gives an empty list.
        val payment = listOf(item.paymentDate, item.paymentMode)
            .filter { !it.isNullOrBlank() && !it.equals("null", true) }
        // The line is GONE when neither value survives, so the row collapses; its text is still
        // set, to the format with an empty join.
        holder.payment.visibility = if (payment.isEmpty()) View.GONE else View.VISIBLE
        holder.payment.text = context.getString(R.string.emi_payment, payment.joinToString(", "))
    }
}
