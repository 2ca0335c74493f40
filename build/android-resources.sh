#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, pins the first
# commit's view ids, makes R with aapt for the app, its AARs and com.melroto.addressselector,
# and writes Robolectric's test_config.properties.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of AARs, $2: class output
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    dir=$target/aars/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    if [ "$2" = "$target/classes" ]; then
      [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res_dirs+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
}

res_dirs=()
packages=(com.melroto.addressselector)
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# Every id of R$id.java keeps its number in the generated R.id.
ids=$target/res-ids/values
mkdir -p "$ids"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -oE '^\s*(public static final int )?[A-Za-z_0-9]+ = [0-9]+;' 'src/main/java/com/melroto/nongjilianmeng/R$id.java' |
    sed -E 's/^\s*(public static final int )?//; s/;$//' |
    while read -r name _ value; do
      printf '  <item type="id" name="%s"/>\n  <public type="id" name="%s" id="0x%08x"/>\n' "$name" "$name" "$value"
    done
  echo '</resources>'
} > "$ids/public_ids.xml"

mkdir -p $target/generated-sources/r $target/assets
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$target/res-ids" \
  "${res_dirs[@]}" -I "$framework" --extra-packages "$extra" \
  -J $target/generated-sources/r -F $target/resources.ap_

mkdir -p $target/test-classes/com/android/tools
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$target/assets
android_custom_package=com.melroto.nongjilianmeng
PROPS
