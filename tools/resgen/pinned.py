import re,json
pins={}
for f in ['src/main/java/com/baidu/input/imebase/R.java','src/main/java/com/baidu/input/voice/R.java','src/main/java/com/baidu/simeji/common/util/R.java']:
    cur=None
    for line in open(f):
        m=re.match(r'\s*public static final class (\w+)',line)
        if m: cur=m.group(1);continue
        m=re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);',line)
        if m and cur!='styleable':
            v=int(m.group(2),0)
            k=(cur,m.group(1))
            if k in pins and pins[k]!=v: print('CONFLICT',k,hex(pins[k]),hex(v))
            pins[k]=v
json.dump([[t,n,v] for (t,n),v in pins.items()],open('target/resgen/pins.json','w'))
types={}
for (t,n),v in pins.items(): types.setdefault(t,set()).add(hex(v>>16))
print(types, len(pins))
