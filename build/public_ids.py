"""Writes values/zz_public.xml and values/zz_ids.xml into a copy of res/, so that aapt gives each
resource that res/ defines the id that R.java holds for it."""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res = sys.argv[1], sys.argv[2]
ids, kind = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

defined, layout_ids = set(), set()
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
               "string-array": "array", "integer-array": "array", "array": "array", "bool": "bool",
               "integer": "integer", "plurals": "plurals", "attr": "attr", "drawable": "drawable"}
for folder in sorted(os.listdir(res)):
    path = os.path.join(res, folder)
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(path)):
        file = os.path.join(path, name)
        if kind == "values":
            if name.startswith("zz_"):
                continue
            for el in ET.parse(file).getroot().iter():
                key = el.get("name")
                if el.tag == "item" and el.get("type"):
                    defined.add((el.get("type"), key.replace(".", "_")))
                elif el.tag in VALUE_TYPES and key:
                    defined.add((VALUE_TYPES[el.tag], key.replace(".", "_")))
            continue
        defined.add((kind, name.split(".")[0]))
        if name.endswith(".xml"):
            text = open(file, encoding="utf-8").read()
            layout_ids.update(re.findall(r'"@\+id/(\w+)"', text))

os.makedirs(os.path.join(res, "values"), exist_ok=True)
with open(os.path.join(res, "values", "zz_ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for name in sorted(layout_ids - {n for t, n in defined if t == "id"}):
        f.write(f'  <item type="id" name="{name}"/>\n')
    f.write("</resources>\n")
defined |= {("id", n) for n in layout_ids}
with open(os.path.join(res, "values", "zz_public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, name in sorted(defined):
        if (kind, name) in ids:
            f.write(f'  <public type="{kind}" name="{name}" id="{ids[(kind, name)]}"/>\n')
    f.write("</resources>\n")
