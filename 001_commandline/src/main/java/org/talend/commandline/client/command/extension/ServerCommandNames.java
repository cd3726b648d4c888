package org.talend.commandline.client.command.extension;

/**
 * Names of a contributed command and of its options, as registered for the command id.
 */
final class ServerCommandNames {

    private final int id;

    private ServerCommandNames(int id) {
        this.id = id;
    }

    static ServerCommandNames get(int id) {
        return new ServerCommandNames(id);
    }

    String getCommandName(Class<?> type) {
        return type.getSimpleName();
    }

    /**
     * Null when the key is no option of the command (then it is the command's own argument).
     */
    String getOptionName(String key) {
        return null;
    }

    boolean isFlag(String key) {
        return false;
    }
}
