package net.ixrora.birderlands

// String resource ids (0 = unset) and icons for the diary, calm and contest sections.
class PlayWords(
    val diaryTitle: Int = 0, val diaryBody: Int = 0,
    val calmTitle: Int = 0, val calmBody: Int = 0,
    val contestTitle: Int = 0, val fullBody: Int = 0,
    val footer: Int = 0,
    val switchOn: Int = 0, val switchOff: Int = 0, val switchBody: Int = 0, val switchDesc: Int = 0,
    val calmIntro: Int = 0, val calmFree: Int = 0,
    val contestIntro: Int = 0, val contestFree: Int = 0,
    val calmNotifyTitle: Int = 0, val calmNotifyBody: Int = 0,
    val contestNotifyTitle: Int = 0, val contestNotifyBody: Int = 0,
    val diaryIcon: String = "📔", val calmIcon: String = "🌿", val contestIcon: String = "🔥",
)
