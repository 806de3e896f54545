#!/usr/bin/env bash
# Android build steps Maven has no plug-in for, run by the pom in generate-sources:
# unpacks the AARs, compiles the resources with Debian's aapt into R classes and the resource apk
# that Robolectric loads, and compiles the native EDS stand-in (stubs/) for this machine.
# Arguments: the build directory and the JDK's home (for the JNI headers).
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
jdk=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native" "$target/tmp" \
         "$target/test-classes/com/android/tools" "$target/assets"

# Each AAR: classes.jar into the classes folder, res/ to aapt, its package to the R classes.
res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
  if [ -d "$dir/res" ]; then
    # Debian's aapt (v1) does not take <id name="..."/> in values.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.beldevio.edsapp
PROPS

gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/native/libEDSFileOperation.so" "$base/stubs/EDSFileOperation.c"
