/*
 * Holds process-wide mutable lists of mobile operators, DTH operators and circles, each empty
 * until something assigns a new list.
 */
package com.app.quick2pay.network

import com.app.quick2pay.model.CircleModel
import com.app.quick2pay.model.OperatorModel

object LocalCache {
    var OPERATOR_DATA_MOBILE: List<OperatorModel> = ArrayList()
    var OPERATOR_DATA_DTH: List<OperatorModel> = ArrayList()
    var CIRCLE_DATA: List<CircleModel> = ArrayList()
}
