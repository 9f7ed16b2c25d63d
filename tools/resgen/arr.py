import re,os,json,collections
ROOT='src/main/java'
srcs={}
for d,_,fs in os.walk(ROOT):
    for f in fs:
        if f.endswith('.java'): srcs[os.path.join(d,f)]=open(os.path.join(d,f),encoding='utf-8',errors='replace').read()
var=collections.defaultdict(set); kind={}; getter={}
for p,s in srcs.items():
    for m in re.finditer(r'(\w+)\s*=\s*[^;=]*?get(String|Int|Text)Array\s*\(\s*(?:[\w.]*R)\s*\.\s*array\s*\.\s*(\w+)\s*\)',s):
        var[m.group(3)].add(m.group(1)); kind[m.group(3)]=m.group(2)
    for m in re.finditer(r'get(String|Int|Text)Array\s*\(\s*(?:[\w.]*R)\s*\.\s*array\s*\.\s*(\w+)\s*\)\s*\[\s*(\d+)\s*\]',s):
        var[m.group(2)].add('#'+m.group(3)); kind[m.group(2)]=m.group(1)
    for m in re.finditer(r'(\w+)\s*\([^)]*\)\s*\{\s*return\s+[\w.]*get(String|Int|Text)Array\s*\(\s*(?:[\w.]*R)\s*\.\s*array\s*\.\s*(\w+)\s*\)',s):
        getter[m.group(1)]=m.group(3); kind[m.group(3)]=m.group(2)
    for m in re.finditer(r'obtainTypedArray\s*\(\s*(?:[\w.]*R)\s*\.\s*array\s*\.\s*(\w+)',s): kind[m.group(1)]='Typed'
for p,s in srcs.items():
    for g,a in getter.items():
        for m in re.finditer(r'(\w+)\s*=\s*[\w.]*\b'+re.escape(g)+r'\s*\(',s): var[a].add(m.group(1))
def body(s,i):
    # the text of the block whose '{' is at or after i
    i=s.find('{',i); d=0
    for j in range(i,len(s)):
        d+={'{':1,'}':-1}.get(s[j],0)
        if d==0: return s[i:j]
    return s[i:]
def values(s,ident):
    # the int literals an index variable is given in its file: assigned, or returned by the method it is assigned from
    out=[]
    for m in re.finditer(r'\b'+re.escape(ident)+r'\s*=(?!=)\s*([^;]+);',s):
        e=m.group(1)
        if re.search(r'\bfor\s*\([^;]*$',s[s.rfind('\n',0,m.start()):m.start()]): continue
        out+=[int(x) for x in re.findall(r'(?<![\w.])(\d+)(?![\w.])',re.sub(r'\w+\s*\([^()]*\)','',e))]
        for c in re.findall(r'\b(\w+)\s*\(',e):
            for d in re.finditer(r'\b'+c+r'\s*\([^;{]*\)\s*(?:throws[^{]*)?\{',s):
                out+=[int(x) for x in re.findall(r'\breturn\s+(\d+)\s*;',body(s,d.end()-1))]
    return [x for x in out if x<200]
res={}
for a,vs in var.items():
    mx=-1
    for v in vs:
        if v.startswith('#'): mx=max(mx,int(v[1:])); continue
        for p,s in srcs.items():
            for m in re.finditer(r'\b'+re.escape(v)+r'\s*\[\s*(\d+)\s*\]',s): mx=max(mx,int(m.group(1)))
            for m in re.finditer(r'\b'+re.escape(v)+r'\s*\[\s*([A-Za-z_]\w*)\s*\]',s): mx=max([mx]+values(s,m.group(1)))
    res[a]=mx+1
json.dump({'count':res,'kind':kind},open('target/resgen/arr.json','w'))
print(sorted(res.items(),key=lambda x:-x[1])[:60]); print({k:v for k,v in kind.items() if v!='String'})
