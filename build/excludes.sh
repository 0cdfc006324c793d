#!/bin/bash
# Works out which first-commit files don't compile yet and writes them into pom.xml's excludes list.
# `build/excludes.sh -n` only reports: the errors go to the file it names, pom.xml stays as it is.
# Needs one `mvn generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt` first.
set -e
cd "$(dirname "$0")/.."
t=$(mktemp -d /tmp/excl.XXXX)
res=(-S src/main/res) pkgs=()
for d in target/aar-x/*/; do
  [ -n "$(ls "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res") && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p $t/r
aapt package -f -m --auto-add-overlay --extra-packages io.rong.app${extra:+:$extra} -J $t/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk > $t/aapt.log 2>&1 || { cat $t/aapt.log; exit 1; }
cp="target/classes:$(cat target/cp.txt)"
find src/main/java stubs/java $t/r -name '*.java' 2>/dev/null | sort > $t/all.txt
: > $t/out.txt
first=1
while :; do
  grep -vxFf $t/out.txt $t/all.txt > $t/in.txt || true
  rm -rf $t/chk; mkdir -p $t/chk
  if javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d $t/chk -cp "$cp" @$t/in.txt > $t/chk.log 2>&1; then break; fi
  [ $first = 1 ] && cp $t/chk.log $t/errors.txt && first=0
  grep -oE '^[^ :]+\.java' $t/chk.log | sort -u > $t/bad.txt
  [ -s $t/bad.txt ] || { cat $t/chk.log; exit 1; }
  cat $t/bad.txt >> $t/out.txt
done
echo "excluded: $(grep -c '^src/main/java/' $t/out.txt || true) of $(grep -c '^src/main/java/' $t/all.txt); first-pass errors: $t/errors.txt"
grep -v '^src/main/java/' $t/out.txt || true
[ "$1" = -n ] && exit 0
list=$(grep '^src/main/java/' $t/out.txt | sed 's#^src/main/java/##' | sort | sed 's#.*#            <exclude>&</exclude>#')
python3 - "$list" <<'PY'
import re, sys
p = open("pom.xml").read()
p = re.sub(r"(<excludes>\n).*?(\s*</excludes>)", lambda m: m.group(1) + (sys.argv[1] + "\n" if sys.argv[1] else "") + "          </excludes>", p, flags=re.S)
open("pom.xml", "w").write(p)
PY
