#!/usr/bin/env bash
# Puts the classes of each AAR under $1 (one folder per artifact, as dependency:copy-dependencies
# leaves them) into the class folder $2, since Maven puts no AAR on a class path.
set -euo pipefail
for aar in "$1"/*/*.aar; do
    dir="${aar%.aar}"
    mkdir -p "$dir"
    unzip -qo "$aar" classes.jar 'libs/*.jar' -d "$dir" > /dev/null 2>&1 || [ -f "$dir/classes.jar" ]
done
for jar in "$1"/*/*/classes.jar "$1"/*/*/libs/*.jar; do
    if [ -f "$jar" ]; then
        unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    fi
done
