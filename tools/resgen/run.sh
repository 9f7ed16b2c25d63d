#!/bin/sh
# Regenerates src/main/res from the R entries that src/main/java uses (run from the project root,
# after `mvn -B -q generate-sources` has unpacked the support AARs into target/aar).
set -e
T=$(dirname "$0")
mkdir -p target/resgen
( cd src/main/res && rm -rf drawable layout anim menu raw color values/*.xml && find xml -name 'pref_*.xml' -delete )
for s in scan pinned pkeys aarnames analyze fmt arr mkov gen gen2; do python3 "$T/$s.py" >/dev/null; done
python3 "$T/keep.py"
python3 "$T/prefdefaults.py"
