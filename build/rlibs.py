"""Writes R.java for each library package: the names its R.txt lists, with the ids aapt gave the app (R.txt)."""
import os, re, sys

out, app_txt = sys.argv[1], sys.argv[2]
app = {}
for line in open(app_txt):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    app[(typ, name)] = (kind, value)


def write(pkg, names):
    by_type = {}
    for typ, name in names:
        if (typ, name) in app:
            by_type.setdefault(typ, []).append(name)
    d = os.path.join(out, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for typ, ns in sorted(by_type.items()):
            f.write('  public static final class %s {\n' % typ)
            for n in sorted(set(ns)):
                kind, value = app[(typ, n)]
                if kind == 'int[]':
                    f.write('    public static final int[] %s = %s;\n' % (n, value))
                else:
                    f.write('    public static final int %s = %s;\n' % (n, value))
            f.write('  }\n')
        f.write('}\n')


for arg in sys.argv[3:]:
    pkg, txt = arg.split('=', 1)
    names = []
    if txt == '*':
        names = list(app)
    elif os.path.exists(txt):
        for line in open(txt):
            parts = line.split(' ', 3)
            if len(parts) == 4:
                names.append((parts[1], parts[2]))
    write(pkg, names)
