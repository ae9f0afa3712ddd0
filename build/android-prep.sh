#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by maven-antrun-plugin in
# generate-sources, after maven-dependency-plugin:build-classpath wrote
# <build>/aars/{compile,test,android-all}.txt (paths in the local repository).
#   android-prep.sh <basedir> <build dir> <local repository>
# 1. unpacks each compile-scope AAR into <build>/aars/<groupId>_<artifactId>-<version>/
# 2. unzips their classes.jar (+ libs/*.jar) into <build>/classes, and the classes of
#    test-scope AARs (androidx.test:monitor etc., from Robolectric) into <build>/test-classes
# 3. writes <build>/android-all-kotlinc.jar: android-all without its Kotlin module files
# 4. runs Debian's aapt (package aapt) against Debian's framework-res.apk (package
#    android-framework-res): R.java for the app package and for every library
#    package (--extra-packages) into <build>/generated-sources/r, and the binary
#    resources apk <build>/resources.ap_ that Robolectric loads.
# 5. copies the sources of src/main/java and stubs/ into <build>/sources, less those that
#    build/held-out.txt names (a line ending in / holds out a whole folder); both kotlinc
#    and javac compile that copy.
set -euo pipefail
base=$1
out=$2
repo=$3
aars=$out/aars
framework=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip zip; do
  command -v "$tool" >/dev/null || { echo "android-prep: no $tool; apt-get install $tool" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-prep: no $framework; apt-get install android-framework-res" >&2; exit 1; }

# class files (and Java resources, not META-INF) of a jar into a directory
unpack_classes() {
  # exit 11: nothing matched but META-INF (support-v4's classes.jar is such a jar)
  { unzip -qq -o "$1" -x 'META-INF/*' -d "$2" 2>&1 || [ $? -eq 11 ]; } \
    | { grep -v 'excluded filename not matched' || true; } >&2
}
# a build-classpath output file as one path per line
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }

mapfile -t compile_aars < <(read_list "$aars/compile.txt")   # Maven's resolution order
mapfile -t all_aars < <(read_list "$aars/test.txt")

res_args=(-S "$base/src/main/res")     # the app's own res first: it wins over the libraries
pkgs=()
for aar in "${compile_aars[@]}"; do
  rel=${aar#"$repo"/}                    # <group path>/<artifactId>/<version>/<file>.aar
  group=${rel%/*/*/*}
  dir=$aars/${group//\//.}_$(basename "$aar" .aar)   # groupId in the name: two runtime-1.1.1
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qq -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unpack_classes "$dir/classes.jar" "$out/classes"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unpack_classes "$j" "$out/classes"; done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(tr '\n\r\t' '   ' < "$dir/AndroidManifest.xml" \
        | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && case " ${pkgs[*]-} " in *" $pkg "*) ;; *) pkgs+=("$pkg");; esac
done
for aar in "${all_aars[@]}"; do        # test-scope AARs: classes only
  case " ${compile_aars[*]-} " in *" $aar "*) continue;; esac
  mkdir -p "$out/test-classes"
  tmp=$(mktemp -d)
  if unzip -qq -o "$aar" classes.jar -d "$tmp" 2>/dev/null; then
    unpack_classes "$tmp/classes.jar" "$out/test-classes"
  fi
  rm -rf "$tmp"
done

# android-all 15 holds META-INF/*.kotlin_module files with Kotlin 1.9 metadata, which
# kotlinc 1.7 (the last Kotlin whose kotlinx.android.synthetic still works) rejects:
# kotlinc gets a copy without them; javac and Robolectric keep the original jar.
aall=$(read_list "$aars/android-all.txt" | head -1)
if [ -n "$aall" ] && { [ ! -f "$out/android-all-kotlinc.jar" ] || [ "$aall" -nt "$out/android-all-kotlinc.jar" ]; }; then
  cp "$aall" "$out/android-all-kotlinc.jar"
  zip -q -d "$out/android-all-kotlinc.jar" 'META-INF/*.kotlin_module' >/dev/null || true
fi

srcs=$out/sources
rm -rf "$srcs"; mkdir -p "$srcs"
held=$base/build/held-out.txt
for root in src/main/java stubs; do
  [ -d "$base/$root" ] || continue
  ( cd "$base/$root" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' ) \
  | awk -v root="$root/" -v held="$held" '
      BEGIN { while ((getline l < held) > 0) { sub(/#.*/, "", l); gsub(/[ \t\r]+$/, "", l); if (l != "") h[++n] = l } }
      { p = root $0; for (i = 1; i <= n; i++) if (p == h[i] || (h[i] ~ /\/$/ && index(p, h[i]) == 1)) next; print }' \
  | ( cd "$base/$root" && xargs -r cp --parents -t "$srcs" )
done

gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]-}")

# BuildConfig, as the Android build generates it (a release build)
mkdir -p "$gen/com/melmetor/wanchang"
cat > "$gen/com/melmetor/wanchang/BuildConfig.java" <<'EOF2'
package com.melmetor.wanchang;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melmetor.wanchang";
}
EOF2

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$gen" \
  -F "$out/resources.ap_"
echo "android-prep: $(find "$srcs" -type f | wc -l) sources kept, ${#compile_aars[@]} AARs, R.java for $(( ${#pkgs[@]} + 1 )) packages, $out/resources.ap_"
