#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes in target/classes and links every res/ with Debian's aapt into R.java
# (target/generated-sources/r) and the resource apk that Robolectric loads (target/resources.ap_).
set -euo pipefail
base=$1
target=$base/target
aars=$target/aars
gen=$target/generated-sources/r
rm -rf "$aars" "$gen"
mkdir -p "$aars" "$gen" "$target/classes" "$aars/ids/res/values"

res=(-S "$base/src/main/res" -S "$aars/ids/res")
packages=()
for aar in "$target"/aar-files/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name="x"/> nor a format on an android: attr in declare-styleable.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
            -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*"[[:space:]]+(name="android:)/<attr \1/g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

# Layouts may refer to ids that their library declares later: declare every @+id up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    for ((i = 1; i < ${#res[@]}; i += 2)); do
        grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${res[i]}" || true
    done | sed 's#@+id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$aars/ids/res/values/ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com\.bravotix\.app$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
