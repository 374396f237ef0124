package com.app.quick2pay.ui.fragment

/**
 * Bundle argument key under which the fragment's position is stored.
 */
private const val ARG_PARAM1 = "position"
