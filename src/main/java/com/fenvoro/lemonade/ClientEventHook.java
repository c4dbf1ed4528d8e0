/*
 * Empty ClientEventManager.Hook that BrowserClient's constructor installs; it overrides nothing.
 */
package com.fenvoro.lemonade;

import unnamed.ClientEventManager;

public final class ClientEventHook implements ClientEventManager.Hook {
}
