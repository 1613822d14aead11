/*
 * Friend eligibility by age band, checks on friend help, and turning valid help into deeds.
 */
package net.ixrora.birderlands.engine

/**
 * Adults always qualify; ages 13 to 17 only with parentOk; every other band never does.
 */
fun canHaveFriends(age: AgeBand, parentOk: Boolean = false): Boolean = when (age) {
    AgeBand.ADULT -> true
    AgeBand.AGE13_15 -> parentOk
    AgeBand.AGE16_17 -> parentOk
    else -> false
}

fun helpAllowed(link: HelpLink, book: FriendBook, checks: Map<String, HumanCheck>,
               sameHuman: (String, String) -> Boolean, r: KitNumbers = KitRules()): Boolean =
    book.friends(link.helper, link.helped) && helpValid(link, checks, sameHuman, r)

fun helpDeeds(links: List<HelpLink>, valid: (HelpLink) -> Boolean, day: Long, act: Act): List<Deed> =
    links.filter(valid).map { it.helper }.distinct().map { helper -> Deed(helper, act, day * 86_400_000L, null) }
