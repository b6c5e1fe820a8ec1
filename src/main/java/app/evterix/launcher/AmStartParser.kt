/*
 * Turns an `am start` command template into a LaunchSpec by splitting it on whitespace and walking
 * the tokens with a shared index i. Each option calls next to move i onto its values, and then the
 * loop's closing i++ steps past the last token it used. Values go through sub to fill in
 * placeholders. Results build up in local variables, and flags are OR'd together. Both helpers
 * write to the shared missing and unknown collections, and everything is packed into the spec at
 * the end.
 */
package app.evterix.launcher

/**
 * Parses `am start …` launch templates into a [LaunchSpec].
 *
 * Grammar: whitespace-separated tokens; `{tag}` placeholders; last value wins; unknown
 * tokens are kept for diagnostics but never fatal.
 *
 * Unresolved placeholders are kept literally in the field value and reported in
 * `missingTags`.
 */
object AmStartParser {
    // Android Intent flag values (android.content.Intent).
    const val FLAG_ACTIVITY_NO_HISTORY = 0x4000_0000
    const val FLAG_ACTIVITY_CLEAR_TASK = 0x0000_8000
    const val FLAG_ACTIVITY_CLEAR_TOP = 0x0400_0000
    const val FLAG_ACTIVITY_SINGLE_TOP = 0x2000_0000
    const val FLAG_ACTIVITY_NEW_TASK = 0x1000_0000

    /**
     * Tag names may use letters, digits, underscore and dot, so "{rom.path}" matches but "{a b}"
     * does not and is never reported missing.
     */
    private val PLACEHOLDER = Regex("""\{([A-Za-z0-9_.]+)\}""")

    fun parse(template: String, variables: Map<String, String> = emptyMap()): LaunchSpec {
        // Quotes have no special meaning, so a value cannot contain spaces. The filter drops the
        // empty token that leading whitespace produces.
        val tokens = template.split(Regex("""\s+""")).filter { it.isNotEmpty() }
        // A linked set keeps tags in first-seen order and lists a tag used twice only once.
        val missing = linkedSetOf<String>()
        val unknown = mutableListOf<String>()
        val extras = mutableListOf<LaunchSpec.Extra>()
        val categories = mutableListOf<String>()
        var component: LaunchSpec.Component? = null
        var action: String? = null
        var data: String? = null
        var mime: String? = null
        var flags = 0
        var i = 0

        // Substitutes {tag}; tags without a value stay literal and are recorded as missing.
        fun sub(s: String): String = PLACEHOLDER.replace(s) { match ->
            val key = match.groupValues[1]
            variables[key] ?: run { missing.add(key); match.value }
        }

        // Value-less trailing flag yields null (token reported unknown).
        fun next(flag: String): String? {
            // This moves the shared i onto the value, which the loop's i++ then skips past.
            // Calling it twice consumes a key and then its value.
            i++
            return tokens.getOrNull(i) ?: run { unknown.add("$flag (missing value)"); null }
        }

        while (i < tokens.size) {
            val t = tokens[i]
            when (t) {
                "-n" -> next("-n")?.let { v ->
                    component = parseComponent(sub(v))
                }
                "-a" -> next("-a")?.let { action = sub(it) }
                "-d" -> next("-d")?.let { data = sub(it) }
                "-t" -> next("-t")?.let { mime = sub(it) }
                "-c" -> next("-c")?.let { categories += sub(it) }
                "-f" -> next("-f")?.let { v ->
                    val num = parseInt(v)
                    // Repeated -f values combine, so 0x10000000 and 0x4000 give 0x10004000. The -f
                    // value is not run through sub.
                    if (num != null) flags = flags or num else unknown.add("$t $v")
                }
                "-e", "--es" -> {
                    // If the value is missing, next records it and no extra is added. The key is
                    // never substituted.
                    val k = next(t); val v = next(t)
                    if (k != null && v != null) extras += LaunchSpec.Extra.Str(k, sub(v))
                }
                "--esa" -> {
                    val k = next(t); val v = next(t)
                    // "a,b" splits into ["a", "b"], and an empty value gives [""].
                    if (k != null && v != null) extras += LaunchSpec.Extra.StrArray(k, sub(v).split(','))
                }
                "--ez" -> {
                    val k = next(t); val v = next(t)
                    // Any value other than "true" (in any case) or "1" becomes false.
                    if (k != null && v != null) extras += LaunchSpec.Extra.Bool(k, parseBool(sub(v)))
                }
                "--ei" -> {
                    val k = next(t); val v = next(t)
                    if (k != null && v != null) {
                        val sv = sub(v)
                        val iv = sv.toIntOrNull()
                        if (iv != null) extras += LaunchSpec.Extra.Int(k, iv)
                        else if (!PLACEHOLDER.containsMatchIn(sv)) unknown.add("$t $k $sv")
                        // still-placeholder values stay listed via missing tags
                    }
                }
                "--el" -> {
                    val k = next(t); val v = next(t)
                    // A value that does not parse as a Long adds nothing and is recorded nowhere.
                    if (k != null && v != null) sub(v).toLongOrNull()
                        ?.let { extras += LaunchSpec.Extra.Long(k, it) }
                }
                "--activity-no-history" -> flags = flags or FLAG_ACTIVITY_NO_HISTORY
                "--activity-clear-top" -> flags = flags or FLAG_ACTIVITY_CLEAR_TOP
                "--activity-single-top" -> flags = flags or FLAG_ACTIVITY_SINGLE_TOP
                "--activity-new-task" -> flags = flags or FLAG_ACTIVITY_NEW_TASK
                "--activity-clear-task" -> flags = flags or FLAG_ACTIVITY_CLEAR_TASK
                else -> unknown += t // stray tokens and flags (non-fatal)
            }
            i++
        }
        // Because single-value fields are overwritten, only the last -n, -a, -d or -t counts.
        // Categories and extras keep every occurrence in order.
        return LaunchSpec(component, action, data, mime, categories, extras, flags,
            missing.toList(), unknown)
    }

    private fun parseComponent(raw: String): LaunchSpec.Component? {
        val slash = raw.indexOf('/')
        // No slash, or a leading slash such as "/.Main", gives null, which also clears any
        // component set by an earlier -n.
        if (slash <= 0) return null
        val pkg = raw.substring(0, slash)
        val cls = raw.substring(slash + 1)
        // "com.x/.Main" expands to class "com.x.Main".
        return LaunchSpec.Component(pkg, if (cls.startsWith(".")) pkg + cls else cls)
    }

    private fun parseBool(v: String) = v.equals("true", ignoreCase = true) || v == "1"

    private fun parseInt(v: String): Int? = when {
        // "0x4000" becomes 16384. Parsing as a Long and then truncating to an Int makes
        // "0xFFFFFFFF" come out as -1.
        v.startsWith("0x", ignoreCase = true) -> v.substring(2).toLongOrNull(16)?.toInt()
        else -> v.toIntOrNull()
    }
}
