/*
 * Looks up strings through the context stored by Kit.init, which must run first.
 */
@file:JvmName("KitKt")

package net.ixrora.birderlands

/** Resource text, formatted with the given args; without args, an escaped "%%" is
 *  collapsed to "%" just as formatting would. */
fun tr(id: Int, vararg args: Any): String {
    return if (args.isEmpty()) Kit.ctx.getString(id).replace("%%", "%") else Kit.ctx.getString(id, *args)
}
