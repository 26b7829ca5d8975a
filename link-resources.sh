#!/bin/bash
# Run by Maven in generate-sources, after the AARs are copied to target/aars. Puts each AAR's
# classes.jar into target/classes, links the app's resources with every AAR's into the resource
# APK that Robolectric loads, keeping the ids of the committed R classes, and writes the other
# libraries' R classes to target/res/java.
set -euo pipefail
out=$PWD/target/res
rm -rf "$out" && mkdir -p "$out/aar" "$out/flat" "$out/java" "$out/assets" target/classes target/test-classes/com/android/tools
inputs=() packages=()
for aar in target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/aar/$name
    mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$aar")
    if [ -f "$dir/classes.jar" ]; then (cd target/classes && jar xf "$dir/classes.jar"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
        inputs+=(-R "$out/flat/$name.zip")
    fi
done
aapt2 compile --dir src/main/res -o "$out/flat/app.zip"

# One stable id for each entry of the committed R classes, styleables aside.
awk '/^package / { sub(";", "", $2); pkg = $2 }
     /static final class/ { type = $5 }
     /static int / && type != "styleable" {
         name = $4; if (type == "style") gsub("_", ".", name)
         printf "com.g1.myapplication:%s/%s = 0x%08x\n", type, name, $6 }' \
    src/main/java/com/g1/myapplication/R.java src/main/java/androidx/fragment/R.java | sort -u > "$out/ids.txt"

aapt2 link -o "$out/resources.apk" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml "${inputs[@]}" -R "$out/flat/app.zip" --auto-add-overlay \
    --stable-ids "$out/ids.txt" --java "$out/java" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The committed R classes are the ones compiled.
rm "$out/java/com/g1/myapplication/R.java" "$out/java/androidx/fragment/R.java"

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_merged_assets=$out/assets
android_custom_package=com.g1.myapplication
EOF
