/* Stand-in for the Xiaomi MiPush SDK: the outcome of a command such as "register". */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Built only inside this package; MiPush's class also carries a reason and category.
 */
public class MiPushCommandMessage implements Serializable {

    private final String command;
    private final ArrayList<String> commandArguments;
    private final long resultCode;

    MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = new ArrayList<>(commandArguments);
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
