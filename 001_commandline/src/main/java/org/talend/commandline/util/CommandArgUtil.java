/*
 * Removes or reads command line arguments by name. Calls return the input array unchanged when the
 * name is null or absent.
 */
package org.talend.commandline.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public final class CommandArgUtil {

    public static String[] removeCommandArg(String[] args, String argName) {
        // Removes only the first occurrence of argName: {"-a","x","-a"} without "-a" gives
        // {"x","-a"}.
        if(argName != null && ArrayUtils.indexOf(args, argName) > -1) {
            return (String[])ArrayUtils.removeElement(args,argName);
        }
        return args;
    }
    
    public static String[] removeCommandArgWithValue(String[] args, String argName) {
        if(argName != null) {
            int argNameIndex = Arrays.asList(args).indexOf(argName);
            int argValueIndex = -1;
            if(argNameIndex >= 0) {
                List<String> copiedArgs = new ArrayList<String>();
                // The element right after the name is taken as its value and dropped as well. If
                // the name is last, only the name goes: {"-p","1","-v"} with "-v" gives
                // {"-p","1"}.
                argValueIndex = argNameIndex + 1;
                for(int i=0;i<args.length;i++) {
                    if(i!=argNameIndex && i != argValueIndex) {
                        copiedArgs.add(args[i]);
                    }
                }
                return copiedArgs.toArray(new String[0]);
            }
        }
        return args;
    }

    public static String getCommandArgValue(String[] args, String argName) {
        if(argName != null) {
            int argNameIndex = Arrays.asList(args).indexOf(argName);
            int argValueIndex = -1;
            if(argNameIndex >= 0) {
                argValueIndex = argNameIndex + 1;
                // Returns the element after the first occurrence of argName, or null when argName
                // is last or missing: {"-p","8080"} with "-p" gives "8080".
                for(int i=0;i<args.length;i++) {
                    if(i == argValueIndex) {
                        return args[i];
                    }
                }
            }
        }
        return null;
    }
}
