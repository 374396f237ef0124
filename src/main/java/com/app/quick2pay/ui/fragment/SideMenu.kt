/*
 * Fills two RecyclerViews through the generic BaseAdapter. The first is a single-select side menu
 * that highlights one row, copies its label into the screen title and reports the chosen index.
 * The second is a grid whose rows are bound by a lambda the caller supplies. Each call builds a
 * fresh adapter, so calling again replaces the earlier list and selection.
 */
package com.app.quick2pay.ui.fragment

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.app.quick2pay.R
import com.app.quick2pay.base.BaseAdapter
import com.app.quick2pay.databinding.ActivityServicesBinding
import com.app.quick2pay.databinding.ItemHomeServicesChildBinding
import com.app.quick2pay.databinding.ItemServiceSideMenuBinding
import com.app.quick2pay.util.extension.shouldNotHide
import com.app.quick2pay.util.extension.textColor

fun showSideMenu(binding: ActivityServicesBinding, names: List<String>, start: Int, onSelect: (Int) -> Unit) {
    if (names.isEmpty()) return
    // Clamps the starting index into the list, so 5 with three names becomes 2 and -1 becomes 0.
    // selectedPos is captured by every row's binder and click handler, and it is the only
    // selection state.
    var selectedPos = start.coerceIn(names.indices)
    val adapter = BaseAdapter<String>()
    adapter.setListOfItems(names)
    adapter.setHolderBinding { name, position, viewBinding ->
        with(viewBinding as ItemServiceSideMenuBinding) {
            tvProductName.text = name
            ivBottomCorner.shouldNotHide(selectedPos == position)
            ivTopCorner.shouldNotHide(selectedPos == position)
            appCompatImageView2.shouldNotHide(selectedPos == position)
            tvProductName.textColor(if (selectedPos == position) R.color.colorPrimary_Deep else R.color.white)
            clParentBg.setOnClickListener {
                // The old row is notified before selectedPos changes, so it rebinds without the
                // highlight, and then the new row rebinds highlighted. Tapping the row that is
                // already selected rebinds it and fires onSelect again.
                adapter.notifyItemChanged(selectedPos)
                selectedPos = position
                adapter.notifyItemChanged(position)
                binding.tvServiceTitle.text = name
                onSelect(position)
            }
        }
    }
    adapter.setViewHolder { ItemServiceSideMenuBinding.inflate(LayoutInflater.from(it.context), it, false) }
    binding.rvService.adapter = adapter
    binding.tvServiceTitle.text = names[selectedPos]
    onSelect(selectedPos)
}

/**
 * The cast inside the binder holds because the holder factory always inflates
 * ItemHomeServicesChildBinding.
 */
fun <T> showGrid(rv: RecyclerView, items: List<T>, bind: (T, ItemHomeServicesChildBinding) -> Unit) {
    val adapter = BaseAdapter<T>()
    adapter.setListOfItems(items)
    adapter.setHolderBinding { item, _, viewBinding -> bind(item, viewBinding as ItemHomeServicesChildBinding) }
    adapter.setViewHolder { ItemHomeServicesChildBinding.inflate(LayoutInflater.from(it.context), it, false) }
    rv.adapter = adapter
}
