package org.talend.commandline.client.command;

/**
 * Marks the commands that the extension command switch handles rather than the command switch.
 */
public interface IExtensionCommand {

}
