#!/bin/sh
# Builds each folder of C sources under src/main/jni and stubs/jni into lib<folder>.so in $1,
# for the machine the build runs on.
set -e
out="$1"
mkdir -p "$out"
JAVA_HOME="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
for dir in src/main/jni/*/ stubs/jni/*/; do
    [ -d "$dir" ] || continue
    name=$(basename "$dir")
    gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        -o "$out/lib$name.so" "$dir"*.c -lm
done
