#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that res/ defines and the
committed R.java names to its committed id, so that numeric ids keep their values. aapt takes a public id only when
values/ defines it, so the ids that layouts define are declared here too.
Run by the build before aapt (pom.xml), from the project's root."""
import os, re

RES = "src/main/res"
committed = {}
for t, body in re.findall(r"class (\w+) \{(.*?)\n    \}", open("src/main/java/com/belvodex/tvbox/R.java").read(), re.S):
    for name, value in re.findall(r"int (\w+)=(0x[0-9a-f]+);", body):
        committed[(t, name)] = value

defined = {}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
              "integer": "integer", "string-array": "array", "integer-array": "array", "array": "array",
              "attr": "attr", "drawable": "drawable"}
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, f)
        if kind == "values":
            if f == "public.xml":
                continue
            text = open(path, encoding="utf-8").read()
            for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([\w.]+)\"", text):
                if tag == "item":
                    m = re.search(r"<item\s[^>]*type=\"(\w+)\"[^>]*name=\"%s\"|<item\s[^>]*name=\"%s\"[^>]*type=\"(\w+)\"" % (name, name), text)
                    if m:
                        defined[(m.group(1) or m.group(2), name.replace(".", "_"))] = name
                elif tag in VALUE_TAGS:
                    defined[(VALUE_TAGS[tag], name.replace(".", "_"))] = name
        else:
            name = f.split(".")[0]
            defined[(kind, name)] = name
            if f.endswith(".xml"):
                for name in re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()):
                    defined[("id", name)] = name

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- written by scripts/public_ids.py -->", "<resources>"]
for (t, name), real in sorted(defined.items()):
    if (t, name) in committed:
        if t == "id":
            lines.append('    <item type="id" name="%s" />' % real)
        lines.append('    <public type="%s" name="%s" id="%s" />' % (t, real, committed[(t, name)]))
lines.append("</resources>")
out = os.path.join(RES, "values", "public.xml")
text = "\n".join(lines) + "\n"
if not os.path.exists(out) or open(out, encoding="utf-8").read() != text:
    open(out, "w", encoding="utf-8").write(text)
