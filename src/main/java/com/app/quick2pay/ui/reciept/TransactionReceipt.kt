package com.app.quick2pay.ui.reciept

import android.os.Bundle
import android.widget.TextView
import com.app.quick2pay.R
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityTransactionReceiptBinding
import com.app.quick2pay.model.BaseModel
import com.app.quick2pay.util.extension.formatCurrency
import com.app.quick2pay.util.extension.isBlank
import com.app.quick2pay.util.extension.isSuccessTxn
import com.google.gson.Gson

/** A transaction's receipt from its extras: status, type label, amount, id, message and detail rows. */
class TransactionReceipt : BaseActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityTransactionReceiptBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        val status = intent.getStringExtra("status")
        binding.tvStatus.text = status
        binding.tvStatus.setBackgroundResource(
            when (status?.lowercase()) {
                "pending" -> R.drawable.bg_orange_radius_semi_border
                "initiate", "initiated" -> R.drawable.bg_gray_radius_semi_border_r_3
                else -> if (status?.lowercase().isSuccessTxn()) R.drawable.bg_green_radius_semi_border else R.drawable.bg_red_radius_semi_border
            }
        )
        binding.tvTxnType.text = intent.getStringExtra("txnTypeLabel")
        val amount = intent.getStringExtra("amount")
        binding.tvAmount.text = if (amount.isBlank()) "NA" else formatCurrency("$amount")
        binding.tvTxnId.text = "Txn id: ${intent.getStringExtra("txnId")}"
        binding.tvMessage.text = intent.getStringExtra("message")
        val rows = Gson().fromJson(intent.getStringExtra("response") ?: "[]", Array<BaseModel>::class.java)
        for (row in rows) {
            binding.secRows.addView(TextView(this).apply {
                text = "${row.key}: ${row.value}"
                setPadding(0, 8, 0, 8)
            })
        }
    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener { closeActivity() }
    }
}
