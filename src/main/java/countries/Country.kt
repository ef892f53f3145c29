package countries

/** A country of the phone number picker: its name and dialling code ("+91"). */
data class Country(val name: String, val dialCode: String)
