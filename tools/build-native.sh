#!/bin/bash
# Builds each folder src/main/cpp/<name>/ into <out>/lib<name>.so (JNI, OpenSSL, libcurl).
# Usage: build-native.sh <cpp dir> <out dir>
set -euo pipefail
SRC="$1"; OUT="$2"
JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$OUT"
for d in "$SRC"/*/; do
  [ -d "$d" ] || continue
  name=$(basename "$d")
  ls "$d"*.c >/dev/null 2>&1 || continue
  gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" -I"$d" "$d"*.c -o "$OUT/lib$name.so" -lcrypto -lcurl
  echo "native: $OUT/lib$name.so"
done
