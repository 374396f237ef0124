/*
 * Collects operator, circle and amount for a recharge of the number passed in the intent, then
 * sends them through HomeVM.recharge. The operator and circle lists are read from LocalCache,
 * which HomeVM.getOperators fills once in the background; until that request finishes, the pickers
 * offer empty lists. The R_TYPE extra decides the flow: "DTH" switches the title and the operator
 * list, and only "MOBILE" shows and requires a circle. Any other value gets the mobile title and
 * operators, with the circle hidden and not required.
 */
package com.app.quick2pay.ui.recharge

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivitySelectPlanAndPayBinding
import com.app.quick2pay.model.CircleModel
import com.app.quick2pay.model.OperatorModel
import com.app.quick2pay.network.LocalCache
import com.app.quick2pay.ui.fragment.chooseFrom
import com.app.quick2pay.util.extension.getString
import com.app.quick2pay.util.extension.gone
import com.app.quick2pay.viewmodels.HomeVM
import org.json.JSONObject

class ActivitySelectPlanAndPay : BaseActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivitySelectPlanAndPayBinding.inflate(layoutInflater) }
    private lateinit var viewModel: HomeVM
    private var rechargeType = ""
    private var operator: OperatorModel? = null
    private var circle: CircleModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this)[HomeVM::class.java]
        rechargeType = "" + intent.getStringExtra("R_TYPE")
        binding.tvTitle.text = if (rechargeType == "DTH") "DTH Recharge" else "Mobile Recharge"
        binding.tvNumber.text = intent.getStringExtra("NUMBER")
        if (rechargeType != "MOBILE") binding.tvCircle.gone()
    }

    override fun addObservers() {
        viewModelDefault(viewModel)
        viewModel.messageRes.observe(this) { showErrorDialog(it, 1) }
        viewModel.getOperators()
    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener { closeActivity() }
        binding.tvOperator.setOnClickListener {
            val operators = if (rechargeType == "DTH") LocalCache.OPERATOR_DATA_DTH else LocalCache.OPERATOR_DATA_MOBILE
            // The list is held in operators, so the picked index maps back to the same list whose
            // names were shown.
            binding.tvOperator.chooseFrom("Operator", operators.map { "${it.name}" }) { operator = operators[it] }
        }
        binding.tvCircle.setOnClickListener {
            binding.tvCircle.chooseFrom("Circle", LocalCache.CIRCLE_DATA.map { "${it.name}" }) { circle = LocalCache.CIRCLE_DATA[it] }
        }
        binding.btnPay.setOnClickListener {
            // Empty or non-numeric input becomes 0, so both "" and "12a" fail the amount check.
            // The checks run in the order operator, circle, amount, and only the first failure is
            // shown.
            val amount = binding.etAmount.getString().toIntOrNull() ?: 0
            when {
                operator == null -> showToast("Please choose operator", 2)
                rechargeType == "MOBILE" && circle == null -> showToast("Please choose circle", 2)
                amount <= 0 -> showToast("Please enter amount", 2)
                else -> viewModel.recharge(
                    JSONObject().put("type", rechargeType).put("number", binding.tvNumber.text)
                        .put("operatorId", operator?.id).put("circleId", circle?.id).put("amount", amount)
                )
            }
        }
    }
}
