"""Prints the first-commit files (relative to src/main/java) named by the compile errors in a Maven log."""
import os, re, sys

log, first = open(sys.argv[1]).read(), set(open(sys.argv[2]).read().split())
root = os.path.join(os.getcwd(), 'target', 'main-src') + '/'
files, foreign = set(), set()
for m in re.finditer(r'(/[^\s:\[]+\.(?:kt|java))', log):
    path = m.group(1)
    if path.startswith(root):
        files.add(path[len(root):])
    elif '/stubs/' in path or '/src/main/java/' in path:
        foreign.add(path)
for m in re.finditer(r'class ([\w.$]+), unresolved supertypes', log):
    parts = m.group(1).replace('$', '.').split('.')
    while parts:
        hit = [f for f in first if f.rsplit('.', 1)[0] == '/'.join(parts)]
        if hit:
            files.update(hit)
            break
        parts.pop()
new = sorted(f for f in files if f not in first)
# new code's errors may come from first-commit files it uses that fail: those go out first
if (new or foreign) and not (files - set(new)):
    print('errors in new code:\n' + '\n'.join(new + sorted(foreign)))
    sys.exit(1)
print('\n'.join(sorted(files - set(new))))
