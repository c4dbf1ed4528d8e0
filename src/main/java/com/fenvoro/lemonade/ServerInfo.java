package com.fenvoro.lemonade;

/**
 * Server details the engine can return (BrowserClient's native gsi).
 */
public final class ServerInfo {
}
