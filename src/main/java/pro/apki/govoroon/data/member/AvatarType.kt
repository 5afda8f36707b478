/*
 * Six animal avatars, each pairing an old drawable name with its new one, plus a lookup that
 * rewrites stored avatar strings. MemberMapper runs each loaded avatar through it, so rows saved
 * with old names read back with new ones.
 */
package pro.apki.govoroon.data.member

/**
 * first is the old name matched on load; second is the name returned for it.
 */
enum class AvatarType(val avatarPair: Pair<String, String>) {
    FOX(Pair("R.drawable.fox", "R.drawable.ic_fox")),
    FROG(Pair("R.drawable.frog", "R.drawable.ic_frog")),
    HAMSTER(Pair("R.drawable.hamster", "R.drawable.ic_hamster")),
    KOALA(Pair("R.drawable.koala", "R.drawable.ic_koala")),
    PANDA(Pair("R.drawable.panda", "R.drawable.ic_panda")),
    PIG(Pair("R.drawable.pig", "R.drawable.ic_pig"));

    companion object Lookup {
        /**
         * Maps an old avatar name to its new one; content URIs and unknown names pass through.
         */
        fun migrateAvatar(oldAvatar: String): String {
            return when {
                oldAvatar.startsWith("content://") -> oldAvatar
                // For example, "R.drawable.fox" becomes "R.drawable.ic_fox", while a name that is
                // already new, such as "R.drawable.ic_fox", falls through to else unchanged.
                oldAvatar == FOX.avatarPair.first -> FOX.avatarPair.second
                oldAvatar == FROG.avatarPair.first -> FROG.avatarPair.second
                oldAvatar == HAMSTER.avatarPair.first -> HAMSTER.avatarPair.second
                oldAvatar == KOALA.avatarPair.first -> KOALA.avatarPair.second
                oldAvatar == PANDA.avatarPair.first -> PANDA.avatarPair.second
                oldAvatar == PIG.avatarPair.first -> PIG.avatarPair.second
                else -> oldAvatar
            }
        }
    }
}
