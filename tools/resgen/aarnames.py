import os,re,json,glob
names=set()
for res in glob.glob('target/aar/*/res'):
    for d in os.listdir(res):
        t=d.split('-')[0]
        for f in os.listdir(os.path.join(res,d)):
            p=os.path.join(res,d,f)
            if t=='values':
                s=open(p,encoding='utf-8').read()
                for m in re.finditer(r'<([\w-]+)[^>]*?\bname="([^"]+)"',s):
                    tag,n=m.groups()
                    tt={'string-array':'array','integer-array':'array','declare-styleable':'styleable','item':None}.get(tag,tag)
                    if tag=='item':
                        mt=re.search(r'type="(\w+)"',m.group(0))
                        if not mt: continue
                        tt=mt.group(1)
                    names.add((tt,n.replace('.','_')))
            else:
                names.add((t,f.split('.')[0]))
json.dump(sorted(names),open('target/resgen/aarnames.json','w'))
print(len(names))
