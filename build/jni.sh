#!/usr/bin/env bash
# Builds the JNI glue of LameEncoder against Debian's libmp3lame into target/native/libmp3lame.so.
set -e
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p target/native
if [ -f src/main/jni/lame_jni.c ]; then
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    src/main/jni/lame_jni.c -o target/native/libmp3lame.so -l:libmp3lame.so.0
fi
