import re,os,json,collections
root='src/main/java'
uses=collections.defaultdict(lambda: collections.defaultdict(list))
pat=re.compile(r'(?<![\w.])((?:[a-z_]+\.)*R)\s*\.\s*(\w+)\s*\.\s*(\w+)')
skip={'com/baidu/input/imebase/R.java','com/baidu/input/voice/R.java','com/baidu/simeji/common/util/R.java'}
for d,_,fs in os.walk(root):
    for f in fs:
        if not (f.endswith('.java') or f.endswith('.kt')): continue
        p=os.path.join(d,f)
        if os.path.relpath(p,root) in skip: continue
        src=open(p,encoding='utf-8',errors='replace').read()
        for m in pat.finditer(src):
            if m.group(1)=='android.R' or m.group(3)=='class': continue
            uses[m.group(2)][m.group(3)].append(os.path.relpath(p,root))
json.dump({t:{n:sorted(set(v)) for n,v in d.items()} for t,d in uses.items()},open('target/resgen/ruses.json','w'),indent=0)
for t,d in sorted(uses.items()): print(t,len(d))
