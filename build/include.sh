#!/usr/bin/env bash
# Finds which first-commit sources compile now: starts from none left out, compiles, leaves out each first-commit file
# that has an error, and repeats until the build compiles. Rewrites build/excluded-sources.txt (it only shrinks).
# An error in a file that the first commit lacks (new code, stubs/) stops it: new code must compile.
# build/held-out.txt names files (main or test) that can't compile or work yet, each after a '#' line saying why;
# they stay out.
set -uo pipefail
cd "$(dirname "$0")/.."; mkdir -p target
list=build/excluded-sources.txt
first=$(git rev-list --max-parents=0 HEAD | tail -n 1)
git ls-tree -r --name-only "$first" src/main/java | sed 's|^src/main/java/||' | sort > target/first-commit.txt
grep -v '^#' build/held-out.txt > target/excluded.new
for round in $(seq 1 40); do
  sort -u target/excluded.new -o target/excluded.new; cp target/excluded.new "$list"
  echo "round $round: $(wc -l < "$list") left out"
  # classes left from files now left out would let their callers compile here and fail in a clean clone
  find target/classes -name '*.class' ! -name R.class ! -name 'R$*.class' ! -name BuildConfig.class -delete 2>/dev/null
  mvn -B -o -q compile "$@" > target/include.log 2>&1 && { echo "compiles with $(wc -l < "$list") left out"; exit 0; }
  python3 build/errfiles.py target/include.log target/first-commit.txt > target/errfiles.txt || { cat target/errfiles.txt; exit 1; }
  [ -s target/errfiles.txt ] || { grep ERROR target/include.log | head -40; exit 1; }
  cat target/errfiles.txt >> target/excluded.new
done
