#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes R
# with Debian's aapt from src/main/res and the AARs' res, and writes the resource apk that
# Robolectric loads. See BUILD-NOTES in the shared folder for why each step is done this way.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/r"

# unpack AAR $1 into target/aars/<name> (once) and its jars into class folder $2
unpack() {
  local aar="$1" dest="$2" name dir
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then fix_res "$dir/res"; fi
    touch "$dir/.done"
  fi
  if [ ! -f "$dest/.aar-$name" ]; then
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; done
    touch "$dest/.aar-$name"
  fi
  echo "$dir"
}

# aapt v1 rejects three forms of newer res; rewrite them in the unpacked copy
fix_res() {
  local res="$1"
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
  find "$res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
}

read_list() { [ -f "$1" ] && { tr ':' '\n' < "$1"; echo; } | grep -v '^\s*$' || true; }

resdirs=()
libdirs=()
while IFS= read -r aar; do
  d=$(unpack "$aar" "$T/classes")
  libdirs+=("$d")
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
done < <(read_list "$T/aars-main.txt")
while IFS= read -r aar; do
  unpack "$aar" "$T/test-classes" >/dev/null
done < <(read_list "$T/aars-test.txt")

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --output-text-symbols "$T/r" \
  -F "$T/resources.ap_"

# each library reads its own R: write <its package>.R with its R.txt symbols and the app's ids
python3 - "$T/r/R.txt" "${libdirs[@]}" <<'PY'
import os, re, sys
app = {}
for line in open(sys.argv[1]):
    p = line.split(None, 3)
    if len(p) == 4:
        app[(p[1], p[2])] = (p[0], p[3].strip())
out = "target/generated-sources/r"
done = set()
for d in sys.argv[2:]:
    rtxt = os.path.join(d, "R.txt")
    man = os.path.join(d, "AndroidManifest.xml")
    if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0 or not os.path.isfile(man):
        continue
    pkg = re.search(r'package="([^"]+)"', open(man).read()).group(1)
    if pkg in done or pkg == "com.valtalix.mz":
        continue
    done.add(pkg)
    types = {}
    for line in open(rtxt):
        p = line.split(None, 3)
        if len(p) < 3 or (p[1], p[2]) not in app:
            continue
        jt, val = app[(p[1], p[2])]
        types.setdefault(p[1], []).append("    public static %s %s = %s;" % (jt, p[2], val))
    path = os.path.join(out, *pkg.split("."))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % pkg)
        for t, lines in types.items():
            f.write("  public static final class %s {\n%s\n  }\n" % (t, "\n".join(lines)))
        f.write("}\n")
PY
