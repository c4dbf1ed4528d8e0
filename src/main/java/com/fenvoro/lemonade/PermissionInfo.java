package com.fenvoro.lemonade;

/**
 * What the engine's BrowserClient.ep(int) returns for each permission entry.
 */
public class PermissionInfo {
}
