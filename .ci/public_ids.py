#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that aapt gives every shipped
resource the id that the committed R.java files give it. Run by stubs/build.sh before aapt."""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rids = {}
for rfile in ('src/main/java/com/fenrotix/smartrcu/R.java', 'src/main/java/com/fenrotix/R.java'):
    cls = None
    for line in open(os.path.join(root, rfile), encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            cls = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cls:
            rids.setdefault((cls, m.group(1)), int(m.group(2), 0))

found = {}  # (type, resource name) -> R name
ids = set()
for d in sorted(os.listdir(res)):
    path = os.path.join(res, d)
    base = d.split('-')[0]
    for f in sorted(os.listdir(path)):
        text = open(os.path.join(path, f), encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
        for m in re.finditer(r'@\+id/([\w.]+)', text):
            ids.add(m.group(1))
        if base == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            for m in re.finditer(r'<(string-array|integer-array|string|color|dimen|integer|style|array|bool|item)\b([^>]*)\bname="([^"]+)"', text):
                tag, attrs, name = m.groups()
                if tag == 'item':
                    t = re.search(r'type="(\w+)"', attrs)
                    if not t or m.start() and text.rfind('<style', 0, m.start()) > text.rfind('</style>', 0, m.start()):
                        continue
                    tag = t.group(1)
                tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                found[(tag, name)] = name
        else:
            found[(base, os.path.splitext(os.path.splitext(f)[0])[0])] = None
for i in ids:
    found[('id', i)] = i

out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by .ci/public_ids.py from R.java: do not edit. -->', '<resources>']
idx = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (t, name) in sorted(found):
    rid = rids.get((t, name.replace('.', '_')))
    if rid is None:
        sys.stderr.write('public_ids: %s/%s is not in R.java\n' % (t, name))
        continue
    out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, name, rid))
    if t == 'id':
        idx.append('    <item type="id" name="%s"/>' % name)
out.append('</resources>')
idx.append('</resources>')
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
for f, lines in (('public.xml', out), ('ids.xml', idx)):
    p = os.path.join(res, 'values', f)
    new = '\n'.join(lines) + '\n'
    if not os.path.exists(p) or open(p, encoding='utf-8').read() != new:
        open(p, 'w', encoding='utf-8').write(new)
