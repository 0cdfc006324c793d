#!/bin/bash
# Works out which first-commit files don't compile yet and writes them into pom.xml's excludes list.
# Run after `mvn generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt`.
set -e
cd "$(dirname "$0")/.."
cp="target/classes:$(cat target/cp.txt)"
find src/main/java stubs/java target/generated-sources/r -name '*.java' 2>/dev/null | sort > target/all.txt
: > target/out.txt
while :; do
  grep -vxFf target/out.txt target/all.txt > target/in.txt || true
  rm -rf target/chk; mkdir -p target/chk
  if javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d target/chk -cp "$cp" @target/in.txt > target/chk.log 2>&1; then break; fi
  grep -oE '^[^ :]+\.java' target/chk.log | sort -u > target/bad.txt
  [ -s target/bad.txt ] || { cat target/chk.log; exit 1; }
  cat target/bad.txt >> target/out.txt
done
list=$(grep '^src/main/java/' target/out.txt | sed 's#^src/main/java/##' | sort | sed 's#.*#            <exclude>&</exclude>#')
python3 - "$list" <<'PY'
import re, sys
p = open("pom.xml").read()
p = re.sub(r"(<excludes>\n).*?(\s*</excludes>)", lambda m: m.group(1) + (sys.argv[1] + "\n" if sys.argv[1] else "") + "          </excludes>", p, flags=re.S)
open("pom.xml", "w").write(p)
PY
echo "excluded: $(grep -c '^src/main/java/' target/out.txt || true) of $(grep -c '^src/main/java/' target/all.txt)"
grep -v '^src/main/java/' target/out.txt || true
