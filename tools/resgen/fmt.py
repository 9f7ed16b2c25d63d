import re,os,json,collections
ROOT='src/main/java'
def args_at(src,i):
    # i at '(' ; return list of arg strings
    depth=0; cur=''; out=[]; j=i
    instr=None
    while j<len(src):
        c=src[j]
        if instr:
            cur+=c
            if c=='\\': cur+=src[j+1]; j+=2; continue
            if c==instr: instr=None
        elif c in '"\'': instr=c; cur+=c
        elif c in '([{':
            depth+=1
            if depth>1: cur+=c
        elif c in ')]}':
            depth-=1
            if depth==0:
                if cur.strip(): out.append(cur.strip())
                return out
            cur+=c
        elif c==',' and depth==1: out.append(cur.strip()); cur=''
        else: cur+=c
        j+=1
    return out
fmt=collections.defaultdict(int); split={}; parse=set()
for d,_,fs in os.walk(ROOT):
  for f in fs:
    if not f.endswith('.java'): continue
    src=open(os.path.join(d,f),encoding='utf-8',errors='replace').read()
    for m in re.finditer(r'\b(String\.format|getString|format)\s*\(',src):
        a=args_at(src,m.end()-1)
        if not a: continue
        if m.group(1)=='getString':
            mm=re.fullmatch(r'(?:[\w.]*R)\.string\.(\w+)',a[0])
            if mm and len(a)>1: fmt[mm.group(1)]=max(fmt[mm.group(1)],len(a)-1)
        else:
            k=0
            if len(a)>1 and 'Locale' in a[0]: k=1
            if len(a)<=k: continue
            for mm in re.finditer(r'R\.string\.(\w+)',a[k]):
                fmt[mm.group(1)]=max(fmt[mm.group(1)],len(a)-k-1)
    v2s={}
    for m in re.finditer(r'(\w+)\s*=\s*[^;=]*?get(?:String|Text)\s*\(\s*(?:[\w.]*R)\.string\.(\w+)\s*\)\s*(?:\.toString\(\)\s*)?;',src):
        v2s[m.group(1)]=m.group(2)
    for m in re.finditer(r'\b(?:String\.)?format\s*\(',src):
        a=args_at(src,m.end()-1)
        if not a: continue
        k=1 if len(a)>1 and 'Locale' in a[0] else 0
        if len(a)>k and a[k] in v2s: fmt[v2s[a[k]]]=max(fmt[v2s[a[k]]],len(a)-k-1)
    for m in re.finditer(r'R\.string\.(\w+)\s*\)\s*(?:\.toString\(\)\s*)?\.split\(\s*"([^"]*)"',src):
        split[m.group(1)]=m.group(2)
    for m in re.finditer(r'(?:parseInt|parseFloat|parseLong|valueOf)\s*\([^;]*?R\.string\.(\w+)',src):
        parse.add(m.group(1))
json.dump({'fmt':fmt,'split':split,'parse':sorted(parse)},open('target/resgen/fmt.json','w'))
print(len(fmt),split,parse)
