// Stand-in for a job's generated main class: the host's job processor starts every job as a JVM on this class.
package host;

import java.util.ArrayList;
import java.util.List;

/**
 * A job run: <code>host.JobMain --job=NAME --version=VERSION --context=CONTEXT [--context_param KEY=VALUE]...</code>.
 * Prints the job name, version, context and context parameters it was given and exits 0.
 */
public class JobMain {

    public static void main(String[] args) {
        String job = null;
        String version = null;
        String context = null;
        List<String> params = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--job=")) { //$NON-NLS-1$
                job = args[i].substring("--job=".length()); //$NON-NLS-1$
            } else if (args[i].startsWith("--version=")) { //$NON-NLS-1$
                version = args[i].substring("--version=".length()); //$NON-NLS-1$
            } else if (args[i].startsWith("--context=")) { //$NON-NLS-1$
                context = args[i].substring("--context=".length()); //$NON-NLS-1$
            } else if ("--context_param".equals(args[i]) && i + 1 < args.length) { //$NON-NLS-1$
                params.add(args[++i]);
            }
        }
        System.out.println("Job " + job + " " + version); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println("Context: " + context); //$NON-NLS-1$
        for (String param : params) {
            System.out.println("Context parameter: " + param); //$NON-NLS-1$
        }
        System.exit(0);
    }
}
