package net.ixrora.fieldwork

import net.ixrora.stubs.keystore.AndroidKeyStore
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.security.Security

/**
 * Installs the key store stand-in as a device has its AndroidKeyStore, before the app starts, for
 * every test and the start launcher (named in META-INF/services for Robolectric). It is put in
 * afresh each time, so the provider is always the current sandbox's own class.
 */
class DeviceKeyStore : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        Security.removeProvider("AndroidKeyStore")
        Security.addProvider(AndroidKeyStore())
    }
}
