package com.app.quick2pay.network

fun apiCallUpdateFcmToken(fcmToken: String) {
}
