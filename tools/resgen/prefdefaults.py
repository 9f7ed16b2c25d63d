# Settings rows show the keyboard's own defaults: a checkbox, slider or list in res/xml/pref_*.xml
# (generated or kept) without android:defaultValue gets the default that the code reads its key
# with, e.g. getBoolean(PreferenceKeys.getInstance().getKey(75), true) -> android:defaultValue="true".
# Keys read with different defaults in different places, or with a computed one, keep none.
import glob, json, re
pk = {int(k): v for k, v in json.load(open('target/resgen/pkeys.json')).items()}
KEY = r'(?:PreferenceKeys\.getInstance\(\)\s*\.\s*get(?:Key|Value)\(\s*(\d+)\s*\)|(\d+)|(?:getString\(\s*)?R\.string\.(\w+)\)?)'
VAL = r'(true|false|-?\d+|"[^"]*"|String\.valueOf\(\s*-?\d+\s*\))'
READ = re.compile(r'([\w.()]*)\s*\.\s*get(Boolean|Int|String)\(\s*' + KEY + r'\s*,\s*' + VAL + r'\s*\)')
TYPE = {'Boolean': ('CheckBoxPreference', 'SwitchPreference'), 'Int': ('SeekBarPref',),
        'String': ('ListPreference', 'ListPref', 'EditTextPreference')}
found = {}
for f in glob.glob('src/main/java/**/*.java', recursive=True):
    for m in READ.finditer(open(f, encoding='utf-8', errors='replace').read()):
        recv, t, viakeys, index, res, v = m.groups()
        # a bare index is a key only on a preference store (pref, preference, sharedPref, ...)
        if index and 'ref' not in recv.lower():
            continue
        name = pk.get(int(viakeys or index or -1)) or res
        if name:
            v = re.sub(r'String\.valueOf\(\s*(-?\d+)\s*\)', r'\1', v).strip('"')
            found.setdefault(name, set()).add((t, v))
for p in glob.glob('src/main/res/xml/pref_*.xml'):
    s = open(p, encoding='utf-8').read()
    def add(m):
        cls, name, rest = m.group(1), m.group(2), m.group(3)
        reads = found.get(name, set())
        if 'android:defaultValue' in rest or len(reads) != 1:
            return m.group(0)
        t, v = next(iter(reads))
        if not cls.endswith(TYPE[t]):
            return m.group(0)
        return '<%s android:key="@string/%s" android:defaultValue="%s"%s' % (cls, name, v, rest)
    t = re.sub(r'<([\w.]+) android:key="@string/(\w+)"([^>]*>)', add, s)
    if t != s:
        open(p, 'w', encoding='utf-8').write(t)
