// Stand-in for Chromium's CommandLine: holds the process's switches ("--name" or "--name=value").
package org.chromium.base;

import java.util.HashMap;

public class CommandLine {
    private static CommandLine sInstance;

    private final HashMap<String, String> switches = new HashMap<>();

    private CommandLine(String[] args) {
        if (args == null) {
            return;
        }
        // Scans every arg, the first included; Chromium skips the program name and stops taking
        // switches after a bare "--".
        for (String arg : args) {
            if (arg == null || !arg.startsWith("--")) {
                continue;
            }
            String s = arg.substring(2);
            int eq = s.indexOf('=');
            if (eq < 0) {
                switches.put(s, "");
            } else {
                switches.put(s.substring(0, eq), s.substring(eq + 1));
            }
        }
    }

    public static void init(String[] args) {
        sInstance = new CommandLine(args);
    }

    public static CommandLine getInstance() {
        return sInstance;
    }

    public boolean hasSwitch(String name) {
        return switches.containsKey(name);
    }

    public String getSwitchValue(String name) {
        return switches.get(name);
    }
}
