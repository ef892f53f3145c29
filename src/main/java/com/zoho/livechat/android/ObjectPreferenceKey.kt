package com.zoho.livechat.android

/** The key of a preference that holds an object (preferences/ObjectPreferences). */
class ObjectPreferenceKey
