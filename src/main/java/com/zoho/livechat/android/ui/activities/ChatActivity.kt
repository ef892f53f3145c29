package com.zoho.livechat.android.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import chat.ui.ChatFragment

/**
 * The chat screen: shows ChatFragment on the conversation that the intent names ("conversation_id", the
 * acknowledgement key, or "chid").
 */
class ChatActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a first start: after recreation the fragment manager restores the fragment with
        // its arguments. commitNow makes it present before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ChatFragment().apply { arguments = intent.extras })
                .commitNow()
        }
    }
}
