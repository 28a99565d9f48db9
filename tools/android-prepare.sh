#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path (target/classes, target/test-classes), links the app's and
# the libraries' resources with Debian's aapt into R.java and target/android/resources.ap_ (read by
# Robolectric), and compiles src/main/aidl with Debian's aidl.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=${1:-$ROOT/target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r" "$T/generated-sources/aidl" "$T/android"

unpack() { # $1: main or test; $2: folder that takes the classes
  for aar in "$T"/aars/"$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    if [ -d "$d/res" ]; then
      # aapt 1 does not read some aapt2-era forms: rewrite them in the unpacked copy.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's/"@id\//"@+id\//g' {} +
    fi
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF/MANIFEST.MF"

packages=()
res=()
for aar in "$T"/aars/main/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    res+=(-S "$d/res")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" -I "$FW" \
  -F "$T/android/resources.ap_"

if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r f; do
    aidl -Isrc/main/aidl -o"$T/generated-sources/aidl" "$f"
  done
fi
