/*
 * Shows a finished transaction's status, type, amount, id and message from intent extras. It then
 * adds one text row for each key/value pair decoded from the JSON array in the "response" extra.
 */
package com.app.quick2pay.ui.reciept

import android.os.Bundle
import android.widget.TextView
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityTransactionReceiptBinding
import com.app.quick2pay.model.BaseModel
import com.app.quick2pay.util.extension.formatCurrency
import com.app.quick2pay.util.extension.isBlank
import com.google.gson.Gson

class TransactionReceipt : BaseActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityTransactionReceiptBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        binding.tvStatus.text = intent.getStringExtra("status")
        binding.tvTxnType.text = intent.getStringExtra("txnTypeLabel")
        val amount = intent.getStringExtra("amount")
        // A null or whitespace amount shows NA. A numeric string such as "1234.5" becomes "₹
        // 1,234.50", and any other text is shown unchanged.
        binding.tvAmount.text = if (amount.isBlank()) "NA" else formatCurrency("$amount")
        binding.tvTxnId.text = "Txn id: ${intent.getStringExtra("txnId")}"
        binding.tvMessage.text = intent.getStringExtra("message")
        // A missing response falls back to an empty array, so no rows are added. The row padding
        // is in raw pixels.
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
