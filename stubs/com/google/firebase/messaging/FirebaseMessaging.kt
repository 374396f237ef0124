// Stand-in for the push service's client (no registry serves a usable one): it hands out one
// token per installation and keeps the subscribed topics; no message is ever delivered.
package com.google.firebase.messaging

import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * Random per process here, while Firebase keeps the token across app launches.
     */
    private val token = UUID.randomUUID().toString().replace("-", "")
    val topics = mutableSetOf<String>()

    fun getToken(onToken: (String) -> Unit) = onToken(token)

    fun subscribeToTopic(topic: String) {
        topics.add(topic)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
