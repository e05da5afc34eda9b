#!/usr/bin/env bash
# Build step run by the pom (generate-sources): puts each AAR's classes.jar on the classpath, compiles the
# app's res/ with every AAR's res/ in one aapt call that writes an R class per package, and tells
# Robolectric where the manifest and the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/staged-src
res_args=(-S src/main/res)
packages=(com.cyroren.nodraw3d com.ixtafen.ads com.ixtafen.policy com.ixtafen.ad.card com.bytedance com.ixtafen.android.feedback)
for f in $T/aar-files/*.aar; do
  aar=$T/aars/$(basename "$f" .aar)
  [ -d "$aar" ] || unzip -qo "$f" -d "$aar"
  # this aapt reads ids declared as <item type="id">, not the newer <id> tag
  [ -d "$aar/res" ] && grep -rlZ '<id ' "$aar/res" | xargs -0r sed -i 's/<id name=/<item type="id" name=/' || true
  [ -f "$aar/classes.jar" ] && (cd $T/classes && unzip -qo "../../$aar/classes.jar")
  if [ -d "$aar/res" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -F $T/resources.ap_ -J $T/staged-src
# The feedback and policy libraries each name a layout "a"; the policy one is res/layout/policy_a.xml.
policy_r=$T/staged-src/com/ixtafen/policy/R.java
policy_a=$(sed -n 's/.* int policy_a=\(0x[0-9a-f]*\);/\1/p' $policy_r)
sed -i "/class layout {/,/}/s/ int a=0x[0-9a-f]*;/ int a=$policy_a;/" $policy_r
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.no.draw.color.by.number
PROPS
