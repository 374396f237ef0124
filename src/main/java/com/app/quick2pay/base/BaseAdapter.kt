/*
 * Generic RecyclerView adapter whose view creation and row binding are supplied as lambdas instead
 * of subclass overrides. setViewHolder and setHolderBinding must both be called before the first
 * layout, or the lateinit fields throw. setListOfItems replaces the whole list and redraws every
 * row, with no diffing.
 */
package com.app.quick2pay.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BaseAdapter<T> : RecyclerView.Adapter<BaseAdapter.Holder>() {
    class Holder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<T> = emptyList()
    private lateinit var bind: (T, Int, ViewBinding) -> Unit
    private lateinit var create: (ViewGroup) -> ViewBinding

    fun setListOfItems(list: List<T>) {
        items = list
        notifyDataSetChanged()
    }

    fun setHolderBinding(binder: (item: T, position: Int, viewBinding: ViewBinding) -> Unit) {
        bind = binder
    }

    fun setViewHolder(creator: (parent: ViewGroup) -> ViewBinding) {
        create = creator
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(create(parent))

    override fun onBindViewHolder(holder: Holder, position: Int) = bind(items[position], position, holder.binding)

    override fun getItemCount() = items.size
}
