#!/usr/bin/env bash
# Called by the pom (exec-maven-plugin, phase generate-sources). Needs: bash, unzip, aapt, framework-res.apk.
#   $1 target dir  $2 AndroidManifest.xml  $3 app res dir  $4 framework-res.apk
#   $5 file listing main-scope AARs  $6 file listing test-only AARs  (':'-separated, from dependency:build-classpath)
set -euo pipefail
target=$1 manifest=$2 res=$3 framework=$4 main_list=$5 test_list=$6
aars=$target/aar gen=$target/generated-sources/r apk=$target/resources.ap_
classes=$target/classes test_classes=$target/test-classes
for tool in unzip aapt; do
  command -v "$tool" >/dev/null || { echo "missing $tool: apt-get install -y unzip aapt android-framework-res" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "missing $framework: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$aars" "$gen"
mkdir -p "$aars" "$gen" "$classes" "$test_classes/com/android/tools"
lib_res=() packages=() n=0

# unpack LIST CLASSES_DIR KIND: every AAR into target/aar/NN-name (NN keeps Maven's order),
# its classes.jar and libs/*.jar into CLASSES_DIR; main AARs also give res/ and R packages.
unpack() {
  local list=$1 dest=$2 kind=$3 files f d j
  IFS=: read -r -a files < "$list" || true
  for f in "${files[@]}"; do
    [ -n "$f" ] || continue
    n=$((n + 1))
    d=$aars/$(printf %02d "$n")-$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    if [ "$kind" = main ]; then
      [ -d "$d/res" ] && lib_res+=(-S "$d/res")
      # an R class is needed for each library whose R.txt is not empty
      [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
  return 0
}
unpack "$main_list" "$classes" main
unpack "$test_list" "$test_classes" test

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -S "$res" "${lib_res[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$gen" -F "$apk"

cat > "$test_classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
PROPS
echo "android-res: $n AARs, R for $(echo "$extra" | tr ':' '\n' | wc -l) library packages, $apk"
