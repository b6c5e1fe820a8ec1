package app.evterix.data.auth

object EmailAddress {
    fun normalize(value: String) = value.trim().lowercase()

    fun isValid(value: String): Boolean {
        val email = normalize(value)
        // The length cap applies after trim and lowercase. The pattern needs exactly one @ and a
        // dot after it.
        return email.length <= 254 &&
            Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$").matches(email)
    }
}
