#!/usr/bin/env bash
# Build step (run by pom.xml in generate-sources): unpacks the AARs that Maven copied, puts their
# classes where javac and Robolectric find them, and makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
target=$1
framework=$2
unpacked="$target/aar-unpacked"
rm -rf "$unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    # androidx.test (Robolectric's) is for the tests only; the support library goes with the app.
    case "$name" in
        monitor-*|espresso-*) classes="$target/test-aar-classes" ;;
        *) classes="$target/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ "$classes" = "$target/classes" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
