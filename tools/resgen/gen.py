import json,os,re,sys,zlib,struct,hashlib,colorsys,collections
sys.path.insert(0,os.path.dirname(os.path.abspath(__file__)))
from zh import zh
W='.'; RES=W+'/src/main/res'
u=json.load(open('target/resgen/ruses.json'))
pins=json.load(open('target/resgen/pins.json'))
aar=set(map(tuple,json.load(open('target/resgen/aarnames.json'))))
L=json.load(open('target/resgen/layouts.json'))
F=json.load(open('target/resgen/fmt.json'))
OV=json.load(open('target/resgen/overrides.json')) if os.path.exists('target/resgen/overrides.json') else {}
need=collections.defaultdict(set)
for t,d in u.items():
    for n in d: need[t].add(n)
for t,n,v in pins: need[t].add(n)
def esc(s):
    s=s.replace('&','&amp;').replace('<','&lt;').replace("'","\\'").replace('"','\\"')
    return '\\'+s if s[:1] in ('@','?') else s
def mine(t,n): return (t,n) not in aar
os.makedirs(RES+'/values',exist_ok=True)
def write(path,text):
    os.makedirs(os.path.dirname(path),exist_ok=True); open(path,'w',encoding='utf-8').write(text)
HDR='<?xml version="1.0" encoding="utf-8"?>\n'
# public.xml
pub=[f'    <public type="{t}" name="{n.replace("_",".") if t=="style" and ((t,n) in aar or n.startswith("TextAppearance_")) else n}" id="0x{v:08x}"/>' for t,n,v in sorted(pins,key=lambda x:x[2])]
write(RES+'/values/public.xml',HDR+'<resources>\n'+'\n'.join(pub)+'\n</resources>\n')
# strings
SO=OV.get('string',{})
out=[]
for n in sorted(need['string']):
    if not mine('string',n): continue
    if n in SO: v=SO[n]
    elif n.startswith('pref_key_'): v=n[len('pref_key_'):]
    else:
        base=n
        for pre in ('menu_icon_name_',):
            if base.startswith(pre): base=base[len(pre):]
        v=zh(base)
        k=F['fmt'].get(n,0)
        if k: v+='：'+'，'.join(f'%{i+1}$s' for i in range(k))
    out.append(f'    <string name="{n}">{esc(v)}</string>')
out+=[f'    <string name="{k}">{esc(v)}</string>' for k,v in sorted(OV.get('extra_string',{}).items())]
write(RES+'/values/strings.xml',HDR+'<resources>\n'+'\n'.join(out)+'\n</resources>\n')
# colors
def hue(n): return int(hashlib.md5(n.encode()).hexdigest()[:4],16)/65535.0
def hexc(h,s,v,a=255):
    r,g,b=colorsys.hsv_to_rgb(h,s,v); return '#%02X%02X%02X%02X'%(a,int(r*255),int(g*255),int(b*255))
def colorfor(n):
    l=n.lower()
    if 'transparent' in l: return '#00000000'
    if l.endswith('white') or l=='white' or '_white' in l: return '#FFFFFFFF'
    if 'black' in l: return '#FF000000'
    if 'pressed' in l or 'press' in l: return '#FFD0D0D0'
    if 'selected' in l or 'focus' in l: return '#FF3C76FF'
    if 'disable' in l: return '#FFBBBBBB'
    if 'night' in l: return '#FFCCCCCC'
    if 'text' in l or 'font' in l or 'title' in l or 'hint' in l: return '#FF333333'
    if 'bg' in l or 'back' in l or 'background' in l: return '#FFF5F5F5'
    if 'divider' in l or 'devider' in l or 'line' in l: return '#FFE0E0E0'
    if 'blue' in l: return '#FF3C76FF'
    return hexc(hue(n),0.6,0.85)
CO=OV.get('color',{})
out=[];colorsel=[]
for n in sorted(need['color']):
    if not mine('color',n): continue
    if 'selector' in n: colorsel.append(n); continue
    out.append(f'    <color name="{n}">{CO.get(n,colorfor(n))}</color>')
write(RES+'/values/colors.xml',HDR+'<resources>\n'+'\n'.join(out)+'\n</resources>\n')
for n in colorsel:
    write(RES+f'/color/{n}.xml',HDR+'<selector xmlns:android="http://schemas.android.com/apk/res/android">\n    <item android:state_pressed="true" android:color="#FF3C76FF"/>\n    <item android:state_selected="true" android:color="#FF3C76FF"/>\n    <item android:color="#FF333333"/>\n</selector>\n')
# dimens
def dimfor(n):
    l=n.lower()
    if 'textsize' in l or 'text_size' in l or l.endswith('textsize') or 'font' in l: return '14sp'
    if 'radius' in l: return '4dp'
    if 'margin' in l or 'padding' in l or 'space' in l or 'offset' in l or 'distance' in l or 'top' in l or 'bottom' in l or 'left' in l or 'right' in l: return '8dp'
    if 'height' in l: return '48dp'
    if 'width' in l: return '120dp'
    if 'size' in l: return '24dp'
    return '16dp'
DO=OV.get('dimen',{})
out=[f'    <dimen name="{n}">{DO.get(n,dimfor(n))}</dimen>' for n in sorted(need['dimen']) if mine('dimen',n)]
write(RES+'/values/dimens.xml',HDR+'<resources>\n'+'\n'.join(out)+'\n</resources>\n')
# integers/bools
IO=OV.get('integer',{}); BO=OV.get('bool',{})
out=[f'    <integer name="{n}">{IO.get(n,0)}</integer>' for n in sorted(need['integer']) if mine('integer',n)]
out+=[f'    <bool name="{n}">{BO.get(n,"false")}</bool>' for n in sorted(need['bool']) if mine('bool',n)]
write(RES+'/values/integers.xml',HDR+'<resources>\n'+'\n'.join(out)+'\n</resources>\n')
# arrays
AO=OV.get('array',{})
out=[]
for n in sorted(need['array']|set(AO)):
    if not mine('array',n): continue
    spec=AO.get(n)
    if spec is None: spec={'kind':'string','items':[zh(n)+str(i+1) for i in range(8)]}
    tag={'string':'string-array','integer':'integer-array','typed':'array'}[spec['kind']]
    items='\n'.join(f'        <item>{esc(str(x))}</item>' for x in spec['items'])
    out.append(f'    <{tag} name="{n}">\n{items}\n    </{tag}>')
write(RES+'/values/arrays.xml',HDR+'<resources>\n'+'\n'.join(out)+'\n</resources>\n')
# styles
ST=OV.get('style',{})
out=[]
for n in sorted(need['style']):
    if not mine('style',n): continue
    s=ST.get(n,{'parent':'@android:style/Theme.Dialog' if 'ialog' in n or n in('menudialog','Transparent') else '','items':{}})
    items=''.join(f'\n        <item name="{k}">{v}</item>' for k,v in s.get('items',{}).items())
    par=f' parent="{s["parent"]}"' if s.get('parent') else ''
    sn=n.replace('_','.') if n.startswith('TextAppearance_') else n
    out.append(f'    <style name="{sn}"{par}>{items}\n    </style>')
write(RES+'/values/styles.xml',HDR+'<resources>\n'+'\n'.join(out)+'\n</resources>\n')
# styleables
SY=OV.get('styleable',{})
decl={}
for n in need['styleable']:
    if n in SY or '_' not in n: continue
for n in sorted(need['styleable']):
    if '_' in n:
        base,attr=n.split('_',1)
        if n.startswith('CoordinatorLayout') or n.startswith('FontFamily'): continue
        decl.setdefault(base,[]).append(attr)
    else: decl.setdefault(n,[])
out=[]
for base in sorted(decl):
    if (('styleable',base) in aar) and base not in SY: continue
    attrs=SY.get(base) or [[a,'string|reference|color|dimension|integer|boolean|float'] for a in decl[base]]
    body='\n'.join(f'        <attr name="{a}" format="{f}"/>' if f else f'        <attr name="{a}"/>' for a,f in attrs)
    out.append(f'    <declare-styleable name="{base}">\n{body}\n    </declare-styleable>')
# pinned ImageMaskView
out.append('    <declare-styleable name="ImageMaskView">\n        <attr name="maskBackground" format="color|reference"/>\n    </declare-styleable>')
write(RES+'/values/attrs.xml',HDR+'<resources>\n'+'\n'.join(out)+'\n</resources>\n')
print('values done')
