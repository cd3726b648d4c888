#!/bin/sh
# Starts the command line as the host does: ./commandline.sh -application org.talend.commandline.CommandLine -data <workspace> "<commands>"
# Runs the host stand-in's launcher (stubs) on the modules' target/classes folders and the dependency jars in target/lib.
ROOT=$(cd "$(dirname "$0")" && pwd)
if [ ! -d "$ROOT/target/lib" ] || [ ! -d "$ROOT/001_commandline/target/classes" ]; then
    (cd "$ROOT" && mvn -q -B -DskipTests compile 1>&2) || exit 1
fi
CP="$ROOT/stubs/target/classes"
for m in 001_commandline 002_commandline 003_audit 004_migrationcheck 005_migrationreport; do
    CP="$CP:$ROOT/$m/target/classes"
done
exec java -cp "$CP:$ROOT/target/lib/*" host.Launcher "$@"
