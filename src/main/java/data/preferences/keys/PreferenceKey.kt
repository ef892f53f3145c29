package data.preferences.keys

/** A preference's key. */
class PreferenceKey
