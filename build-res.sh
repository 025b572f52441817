#!/usr/bin/env bash
# Android resources and AAR classes for a Maven build, with Debian's aapt (aapt1).
#   $1 = project basedir, $2 = project build directory (target)
#   $3 = (optional) path of org.robolectric:android-all jar: used to declare the framework attributes newer
#        than Debian's framework-res.apk (Android 10), e.g. android:lStar, so newer AndroidX resources compile
# Inputs : target/aar/main/*.aar, target/aar/test/*.aar   (copied there by maven-dependency-plugin)
#          src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional)
# Outputs: target/aars/<aar>/{classes.jar,res,assets,AndroidManifest.xml}  (each AAR unpacked)
#          target/classes       <- classes of the compile/runtime AARs (on javac/kotlinc/surefire class paths)
#          target/test-classes  <- classes of test-only AARs (androidx.test:monitor)
#          target/generated-sources/r/**/R.java  (app package + one R per AAR package, same ids)
#          target/resources.ap_                  (binary resources + manifest, loaded by Robolectric)
set -euo pipefail
base=$1
build=$2
android_all=${3:-}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$build/generated-sources/r
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

# AARs are built with aapt2, which accepts a few things aapt1 rejects; rewrite those in the unpacked copy:
#  - <id name="x"/>                    -> <item type="id" name="x"/>   ("Found tag id where item is expected")
#  - <attr name="android:x" format=".."/> inside declare-styleable -> no format ("Attribute ... has already been defined")
#  - <dimen name="x">30%</dimen> -> <item name="x" type="dimen">30%</item>  ("Fraction types not allowed")
#  - forward references "@id/x" in layouts etc. before x is declared -> "@+id/x" ("No resource found")
#  - <macro> resources (aapt2 only) -> inlined where used ("Found tag macro where item is expected")
fix_res() {
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -E -i \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g'
  #  - forward references "@id/x" in layouts etc. before x is declared -> "@+id/x" ("No resource found")
  find "$1/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  #  - <macro name="m">value</macro> (aapt2 only; material >= 1.6): replace each @macro/m by its value, drop the macros
  local script=$1/macros.sed
  find "$1/res" -path '*/values*' -name '*.xml' -exec grep -h '<macro name=' {} + 2>/dev/null \
    | sed -nE 's#^[[:space:]]*<macro name="([^"]+)">([^<]*)</macro>.*#\1\t\2#p' \
    | awk -F'\t' '{ v=$2; gsub(/[\\&#]/, "\\\\&", v); printf "s#@macro/%s([^A-Za-z0-9_.]|$)#%s\\1#g\n", $1, v }' > "$script" || true
  if [ -s "$script" ]; then
    find "$1/res" -name '*.xml' -print0 | xargs -0 -r sed -E -i -f "$script" -e '/<macro name=/d'
  fi
}

# 1. unpack each AAR into its own folder; explode its classes.jar (+ libs/*.jar) into the class output
explode() { # $1 = folder of .aar files, $2 = class output dir, $3 = unpack root
  local aar name dir j
  mkdir -p "$2"
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$3/$name
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$2"
      done
      fix_res "$dir"
      touch "$dir/.unpacked"
    fi
  done
}
explode "$build/aar/main" "$build/classes" "$build/aars"
explode "$build/aar/test" "$build/test-classes" "$build/test-aars"
rm -f "$build/classes/META-INF/MANIFEST.MF" "$build/test-classes/META-INF/MANIFEST.MF"

# 2. framework-ext.apk: package "android" (id 0x01, aapt -x) declaring, at their real ids, the public framework
#    resources that android-all (API 35) has and Debian's framework-res.apk (API 29) lacks: attr (android:lStar,
#    androidx.core >= 1.7.0), color (system_neutral1_600..., material >= 1.5), dimen, id, string, drawable,
#    integer, bool. Values are dummies: at run time Robolectric's API 35 framework answers those ids.
#    Passed as a second -I (aapt1 merges it into package 0x01 and warns about the bigger entry counts).
fw_ext_args=()
if [ -n "$android_all" ]; then
  ext=$build/framework-ext
  if [ ! -f "$ext/framework-ext.apk" ] || [ "$android_all" -nt "$ext/framework-ext.apk" ]; then
    rm -rf "$ext"; mkdir -p "$ext/res/values"
    # every "type name" that framework-res.apk has (public or not)
    aapt dump resources "$fw" 2>/dev/null \
      | sed -nE 's/^ *spec resource 0x01[0-9a-f]{6} android:([a-z]+)\/([A-Za-z0-9_.]+):.*/\1 \2/p' \
      | LC_ALL=C sort -u > "$ext/fw-names.txt"
    {
      echo '<resources>'
      for t in attr id string dimen color drawable integer bool; do
        javap -constants -cp "$android_all" "android.R\$$t" \
          | sed -nE 's/.*public static final int ([A-Za-z0-9_]+) = ([0-9]+);/\1 \2/p' \
          | awk -v t="$t" -v names="$ext/fw-names.txt" '
              BEGIN { while ((getline line < names) > 0) { split(line, f, " "); if (f[1] == t) have[f[2]] = 1 } }
              !($1 in have) {
                if (t == "attr") d = "<attr name=\"" $1 "\"/>"
                else if (t == "color") d = "<color name=\"" $1 "\">#ff000000</color>"
                else if (t == "dimen") d = "<dimen name=\"" $1 "\">0dp</dimen>"
                else if (t == "string") d = "<string name=\"" $1 "\"></string>"
                else if (t == "integer") d = "<integer name=\"" $1 "\">0</integer>"
                else if (t == "bool") d = "<bool name=\"" $1 "\">false</bool>"
                else if (t == "drawable") d = "<drawable name=\"" $1 "\">#00000000</drawable>"
                else d = "<item type=\"id\" name=\"" $1 "\"/>"
                printf "  %s\n  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", d, t, $1, $2
              }'
      done
      echo '</resources>'
    } > "$ext/res/values/values.xml"
    echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$ext/AndroidManifest.xml"
    aapt package -f -x -M "$ext/AndroidManifest.xml" -S "$ext/res" -F "$ext/framework-ext.apk"
  fi
  fw_ext_args=(-I "$ext/framework-ext.apk")
fi

# 3. aapt: app res first (with several -S the first directory wins; the rest are overlays: --auto-add-overlay)
res_args=()
asset_args=()
pkgs=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
if [ -d "$build/aars" ]; then
  while IFS= read -r d; do
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    [ -d "$d/assets" ] && asset_args+=(-A "$d/assets")
    if [ -f "$d/AndroidManifest.xml" ]; then
      pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done < <(find "$build/aars" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort)
fi
pkgs+=(app.res.ids)
extra=$(printf '%s\n' "${pkgs[@]}" | LC_ALL=C sort -u | paste -sd: -)

rm -rf "$gen"
mkdir -p "$gen"
cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors
  -M "$base/src/main/AndroidManifest.xml"
  -I "$fw" "${fw_ext_args[@]}"
  "${res_args[@]}" "${asset_args[@]}"
  -J "$gen"
  ${extra:+--extra-packages "$extra"}
  -F "$build/resources.ap_")
echo "${cmd[*]}"
log=$build/aapt.log
# aapt1 warns once per lookup that framework-ext's attr type has more entries than framework-res's: harmless
status=0
"${cmd[@]}" > "$log" 2>&1 || status=$?
grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' -e 'is larger than entry count' \
  -e 'Package not found for resource #0101' "$log" || true
exit $status
