#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied every AAR to target/aar.
# Unpacks each AAR and puts its classes into target/classes; runs Debian's aapt2 over the AARs' res and
# src/main/res to make R.java (the app's package and every AAR's package except the two whose R is a
# first-commit file) and a resources apk; writes the properties file through which Robolectric finds that apk.
set -euo pipefail
T=$PWD/target
KEEP=" androidx.lifecycle.runtime androidx.lifecycle.viewmodel.savedstate "
res=() pkgs=()
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$j"); fi
  done
  if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$d/res.zip"; res+=(-R "$d/res.zip"); fi
  p=$(grep -o -m1 ' package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  [[ -z $p || $KEEP == *" $p "* ]] || pkgs+=("$p")
done
aapt2 compile --dir src/main/res -o "$T/res.zip"
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml "${res[@]}" -R "$T/res.zip" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -o "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=my.talteren.bassedit
PROPS
