#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource defined under src/main/res
to the id that the first commit's R.java gives it, so aapt's ids agree with R.java; and
values/ids.xml, which declares each view id of the layouts (aapt wants a pinned id declared).
Run after adding or removing a resource: python3 tools/pin_resources.py"""
import os, re, glob, sys
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
ids, t = {}, None
for line in open(os.path.join(root, 'src/main/java/com/dramerel/main/R.java'), encoding='utf-8'):
    m = re.search(r'class (\w+)', line)
    if m:
        t = m.group(1)
        continue
    m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)', line)
    if m and t != 'styleable':
        ids[(t, m.group(1))] = int(m.group(2), 0)
found, layout_ids = set(), set()
for path in glob.glob(res + '/*/*'):
    folder, name = os.path.basename(os.path.dirname(path)), os.path.basename(path)
    kind = folder.split('-')[0]
    text = open(path, encoding='utf-8', errors='replace').read() if path.endswith('.xml') else ''
    if kind == 'values':
        if name in ('public.xml', 'ids.xml'):
            continue
        for tag, n in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|attr|bool|integer|drawable|plurals)\s+[^>]*?name="([\w.]+)"', text):
            tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            found.add((tag, n))
        for n in re.findall(r'<item\s+type="id"\s+name="(\w+)"', text) + re.findall(r'<item\s+name="(\w+)"\s+type="id"', text):
            found.add(('id', n))
        found.update(('id', n) for n in re.findall(r'<(?:enum|flag)\s+name="(\w+)"', text))
    else:
        found.add((kind, name.split('.')[0]))
    layout_ids.update(re.findall(r'@\+id/(\w+)', text))
declared = set(n for t, n in found if t == 'id')
found.update(('id', n) for n in layout_ids)
key = lambda k: (k[0], k[1].replace('.', '_'))
missing = sorted(k for k in found if key(k) not in ids)
if missing:
    print('not in R.java (left unpinned):', missing, file=sys.stderr)
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- written by tools/pin_resources.py: each resource at its R.java id -->', '<resources>']
for k in sorted(k for k in found if key(k) in ids):
    out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (k[0], k[1], ids[key(k)]))
out.append('</resources>')
open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8').write('\n'.join(out) + '\n')
decl = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- written by tools/pin_resources.py: the view ids of the layouts -->', '<resources>']
decl += ['    <item type="id" name="%s"/>' % n for n in sorted(layout_ids - declared)]
decl.append('</resources>')
open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8').write('\n'.join(decl) + '\n')
