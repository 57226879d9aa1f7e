#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt into target/resources.ap_, pinning every resource to the
# id that the first commit's R.java gives it, and tells Robolectric where the apk is.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
rm -rf "$out/res"
mkdir -p "$out/res" "$out/test-classes/com/android/tools"
cp -r "$base/src/main/res/." "$out/res/"
python3 "$base/build/public_ids.py" "$base/src/main/java/com/android/shuashua/app/R.java" "$out/res"
aapt package -f -S "$out/res" -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.android.shuashua.app
PROPS
