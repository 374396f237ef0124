/*
 * Screen listing one department's affiliate products as a grid and opening an image or video
 * preview for the tapped product. Title and department id come from intent extras. Products load
 * once during setup and again on pull to refresh, and each productsRes emission stops the spinner,
 * toggles the empty message and rebuilds the grid.
 */
package com.app.quick2pay.ui.affliate

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityCommonReportBinding
import com.app.quick2pay.model.ProductModel
import com.app.quick2pay.ui.fragment.showGrid
import com.app.quick2pay.util.extension.isBlank
import com.app.quick2pay.util.extension.loadNetworkImage
import com.app.quick2pay.util.extension.shouldVisible
import com.app.quick2pay.viewmodels.HomeVM

class AffiliateProduct : BaseActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityCommonReportBinding.inflate(layoutInflater) }
    private lateinit var viewModel: HomeVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this)[HomeVM::class.java]
        binding.tvTitle.text = intent.getStringExtra("title")
    }

    override fun addObservers() {
        viewModelDefault(viewModel)
        // Concatenating with an empty string turns a missing extra into the text null rather than
        // a null reference.
        val depId = "" + intent.getStringExtra("depId")
        viewModel.productsRes.observe(this) { products ->
            binding.swipeRefresh.isRefreshing = false
            binding.tvNoData.shouldVisible(products.isEmpty())
            showGrid(binding.rvList, products) { item: ProductModel, child ->
                child.imgIcon.loadNetworkImage(item.imageUrl)
                child.tvServiceMore.text = item.name
                child.root.setOnClickListener {
                    // A blank videoUrl selects the image preview and any other value the video
                    // preview; all three extras are passed either way.
                    val preview = if (item.videoUrl.isBlank()) AffiliateProductImagePreview::class.java else AffiliateProductVideoPreview::class.java
                    startActivity(Intent(this, preview).apply {
                        putExtra("imageUrl", item.imageUrl)
                        putExtra("videoUrl", item.videoUrl)
                        putExtra("shareContent", item.shareContent)
                    })
                }
            }
        }
        // Refresh calls getProducts again; the spinner stops only when productsRes emits.
        binding.swipeRefresh.setOnRefreshListener { viewModel.getProducts(depId) }
        viewModel.getProducts(depId)
    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener { closeActivity() }
    }
}
