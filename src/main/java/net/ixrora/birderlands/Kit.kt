/*
 * Holds kit state shared across the process; init must run before ctx or config is read, because
 * reading an unset lateinit property throws.
 */
package net.ixrora.birderlands

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/** Shared chrome state and permission helpers. */
object Kit {
    lateinit var ctx: Context
    lateinit var config: KitConfig

    @Volatile var visible = 0
    @Volatile var lastTouch = 0L

    fun init(context: Context, cfg: KitConfig) {
        ctx = context.applicationContext
        config = cfg
    }

    /**
     * Below API 33 there is no runtime notification permission, so this returns true.
     */
    fun canNotify(ctx: Context) =
        Build.VERSION.SDK_INT < 33 ||
            ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
}
