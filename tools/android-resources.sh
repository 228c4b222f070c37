#!/usr/bin/env bash
# Unpacks the AARs that dependency:copy-dependencies put in target/aars: their classes go into
# target/classes (androidx.test's, which Robolectric brings, into target/aar-test-classes), and
# aapt compiles their resources with the app's into R sources and target/resources.ap_.
# Arguments: project folder, build folder, the framework resources to link against.
set -euo pipefail
base=$1 target=$2 framework=$3
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    unzip -qo "$aar" -d "$dir"
    dest=$target/classes
    [[ $name == androidx.test* ]] && dest=$target/aar-test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # unzip says 11 when a jar holds nothing but META-INF
        [ ! -f "$jar" ] || unzip -qo "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    if [[ $name != androidx.test* && -d $dir/res && -n $(ls -A "$dir/res") ]]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
