import json,os,re,sys,zlib,struct,hashlib,colorsys,collections
sys.path.insert(0,os.path.dirname(os.path.abspath(__file__)))
from zh import zh
W='.'; RES=W+'/src/main/res'; ROOT=W+'/src/main/java'
u=json.load(open('target/resgen/ruses.json')); pins=json.load(open('target/resgen/pins.json'))
aar=set(map(tuple,json.load(open('target/resgen/aarnames.json'))))
L=json.load(open('target/resgen/layouts.json'))
OV=json.load(open('target/resgen/overrides.json'))
from analyze import is_group, NOCHILD, is_abstract_or_iface, exists_cls, files, chain, src_of
GENERIC=('LinearLayout','RelativeLayout','FrameLayout','View')
need=collections.defaultdict(set)
for t,d in u.items():
    for n in d: need[t].add(n)
for t,n,v in pins: need[t].add(n)
def mine(t,n): return (t,n) not in aar
HDR='<?xml version="1.0" encoding="utf-8"?>\n'
A='xmlns:android="http://schemas.android.com/apk/res/android"'
def write(path,text,binary=False):
    os.makedirs(os.path.dirname(path),exist_ok=True)
    open(path,'wb' if binary else 'w',**({} if binary else {'encoding':'utf-8'})).write(text)
# drawable usage kinds
png=set(); nine=set()
animl=set()
for p,src in files.items():
    for line in re.split(r'[;{}]',src):
        if 'drawable' not in line: continue
        ns=re.findall(r'R\s*\.\s*drawable\s*\.\s*(\w+)',line)
        if not ns: continue
        if 'NinePatch' in line: nine.update(ns)
        elif 'AnimationDrawable' in line: animl.update(ns)
        elif re.search(r'decodeResource|BitmapFactory|getBitmap|BitmapDrawable|Bitmap\b',line): png.update(ns)
    # pictures decoded in a file that reads nine-patch chunks of its decoded bitmaps
    if 'getNinePatchChunk' in src:
        nine.update(re.findall(r'decodeResource\s*\([^;]*?R\s*\.\s*drawable\s*\.\s*(\w+)',src))
# a bitmap decoded from a drawable into a variable whose nine-patch chunk is read is a nine-patch
for p,src in files.items():
    if 'NinePatch' not in src: continue
    for m in re.finditer(r'(\w+)\s*=\s*[^;=]*?R\s*\.\s*drawable\s*\.\s*(\w+)',src):
        nx=re.compile(r'\b'+m.group(1)+r'\s*=(?!=)').search(src,m.end()); seg=src[m.end():nx.start() if nx else len(src)]
        if re.search(r'\b'+m.group(1)+r'\s*\.\s*getNinePatchChunk|(?:new\s+NinePatch|createNinePatchFromChunk)\s*\(\s*'+m.group(1)+r'\b',seg): nine.add(m.group(2))
# a drawable handed to a method of its file that takes an id and casts a drawable to a bitmap one is
# a picture file
def block(src,i):
    d=0
    for j in range(i,len(src)):
        d+=(src[j]=='{')-(src[j]=='}')
        if d==0: return src[i:j]
    return src[i:]
for p,src in files.items():
    if 'BitmapDrawable' not in src: continue
    for m in re.finditer(r'\b(\w+)\s*\(\s*(?:final\s+)?int\s+\w+\s*\)\s*\{',src):
        if re.search(r'\(\s*BitmapDrawable\s*\)',block(src,m.end()-1)):
            png.update(re.findall(r'\b'+m.group(1)+r'\s*\(\s*R\s*\.\s*drawable\s*\.\s*(\w+)\s*\)',src))
def hue(n): return int(hashlib.md5(n.encode()).hexdigest()[:4],16)/65535.0
def rgb(n):
    l=n.lower()
    if 'pressed' in l or '_press' in l or 'sel' in l.split('_')[-1]: s,v=0.7,0.6
    elif 'disable' in l: s,v=0.05,0.75
    elif 'bg' in l or 'back' in l or 'bkg' in l: s,v=0.12,0.96
    else: s,v=0.55,0.85
    r,g,b=colorsys.hsv_to_rgb(hue(n.replace('_pressed','').replace('_normal','').replace('_press','')),s,v)
    return int(r*255),int(g*255),int(b*255)
def mkpng(w,h,px):
    raw=b''.join(b'\x00'+bytes(sum((list(px(x,y)) for x in range(w)),[])) for y in range(h))
    def ch(t,d): return struct.pack('>I',len(d))+t+d+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    return b'\x89PNG\r\n\x1a\n'+ch(b'IHDR',struct.pack('>IIBBBBB',w,h,8,6,0,0,0))+ch(b'IDAT',zlib.compress(raw))+ch(b'IEND',b'')
for n in sorted(need['drawable']):
    if not mine('drawable',n): continue
    r,g,b=rgb(n)
    if n in nine:
        w=h=12
        def px(x,y):
            if x==0 or y==0 or x==w-1 or y==h-1:
                if (x==0 and 4<=y<=7) or (y==0 and 4<=x<=7) or (x==w-1 and 2<=y<=9) or (y==h-1 and 2<=x<=9): return (0,0,0,255)
                return (0,0,0,0)
            return (r,g,b,255)
        write(RES+f'/drawable/{n}.9.png',mkpng(w,h,px),True)
    elif n in png:
        write(RES+f'/drawable/{n}.png',mkpng(32,32,lambda x,y:(r,g,b,255)),True)
    elif n in animl:
        c1='#%02X%02X%02X'%(r,g,b); c2='#%02X%02X%02X'%tuple(int(x*0.7) for x in (r,g,b))
        fr=''.join(f'\n    <item android:duration="150"><shape><solid android:color="{c}"/><size android:width="24dp" android:height="24dp"/></shape></item>' for c in (c1,c2))
        write(RES+f'/drawable/{n}.xml',HDR+f'<animation-list {A} android:oneshot="false">{fr}\n</animation-list>\n')
    elif 'selector' in n or n.endswith('_btn') or n.endswith('_button') or n.endswith('_bg') and False:
        c1='#%02X%02X%02X'%(r,g,b); r2,g2,b2=[int(x*0.7) for x in (r,g,b)]; c2='#%02X%02X%02X'%(r2,g2,b2)
        write(RES+f'/drawable/{n}.xml',HDR+f'<selector {A}>\n    <item android:state_pressed="true"><shape><solid android:color="{c2}"/><size android:width="24dp" android:height="24dp"/></shape></item>\n    <item android:state_selected="true"><shape><solid android:color="{c2}"/><size android:width="24dp" android:height="24dp"/></shape></item>\n    <item><shape><solid android:color="{c1}"/><size android:width="24dp" android:height="24dp"/></shape></item>\n</selector>\n')
    else:
        c='#%02X%02X%02X'%(r,g,b)
        write(RES+f'/drawable/{n}.xml',HDR+f'<shape {A} android:shape="rectangle">\n    <solid android:color="{c}"/>\n    <size android:width="24dp" android:height="24dp"/>\n</shape>\n')
animview={}
for p,src in files.items():
    v2i={m.group(1):m.group(2) for m in re.finditer(r'(\w+)\s*=\s*(?:\(\s*[\w.<>]+\s*\)\s*)?(?:[\w.()]+\s*\.\s*)?findViewById\s*\(\s*(?:[\w.]*R)\.id\.(\w+)\s*\)',src)}
    for m in re.finditer(r'\(\s*AnimationDrawable\s*\)\s*(\w+)\s*\.\s*get(Background|Drawable)\s*\(\s*\)',src):
        if m.group(1) in v2i: animview[v2i[m.group(1)]]='background' if m.group(2)=='Background' else 'src'
if animview:
    write(RES+'/drawable/view_frames.xml',HDR+f'<animation-list {A} android:oneshot="false">\n    <item android:duration="150"><shape><solid android:color="#FF3C76FF"/><size android:width="24dp" android:height="24dp"/></shape></item>\n    <item android:duration="150"><shape><solid android:color="#FF2A53B3"/><size android:width="24dp" android:height="24dp"/></shape></item>\n</animation-list>\n')
# anims
AN=OV.get('anim',{})
def animfor(n):
    l=n.lower()
    if n in AN: return AN[n]
    if 'layout_animation' in l: return f'<layoutAnimation {A} android:animation="@anim/fade_in" android:delay="0.1"/>'
    if 'rotate' in l: return f'<rotate {A} android:duration="800" android:fromDegrees="0" android:toDegrees="360" android:pivotX="50%" android:pivotY="50%" android:repeatCount="-1"/>'
    if 'scale' in l: return f'<scale {A} android:duration="200" android:fromXScale="{"1.0" if "out" in l else "0.0"}" android:toXScale="{"0.0" if "out" in l else "1.0"}" android:fromYScale="{"1.0" if "out" in l else "0.0"}" android:toYScale="{"0.0" if "out" in l else "1.0"}" android:pivotX="50%" android:pivotY="50%"/>'
    if 'right_in' in l: return f'<translate {A} android:duration="200" android:fromXDelta="100%" android:toXDelta="0"/>'
    if 'right_out' in l: return f'<translate {A} android:duration="200" android:fromXDelta="0" android:toXDelta="100%"/>'
    if '_in' in l or 'fadein' in l or 'popup' in l or 'explicit' in l and 'implicit' not in l: return f'<alpha {A} android:duration="200" android:fromAlpha="0.0" android:toAlpha="1.0"/>'
    return f'<alpha {A} android:duration="200" android:fromAlpha="1.0" android:toAlpha="0.0"/>'
for n in sorted(need['anim']):
    if mine('anim',n): write(RES+f'/anim/{n}.xml',HDR+animfor(n)+'\n')
# menus
for n in sorted(need['menu']):
    its=OV.get('menu',{}).get(n,[])
    body=''.join(f'\n    <item android:id="@+id/{i}" android:title="@string/{t}"'+(' android:actionLayout="@layout/settings_search_action"' if i=='settings_search' else '')+'/>' for i,t in its)
    write(RES+f'/menu/{n}.xml',HDR+f'<menu {A}>{body}\n</menu>\n')
# raw
for n in sorted(need['raw']):
    spec=OV.get('raw',{}).get(n)
    if spec is None: continue
    ext,content=spec
    write(RES+f'/raw/{n}.{ext}',bytes(content),True)
# xml (non-pref)
for n,content in OV.get('xml',{}).items():
    write(RES+f'/xml/{n}.xml',HDR+content+'\n')
# placeholder pictures for image views and tapped views: one solid square each, darker while pressed
PALETTE=['#E57373','#64B5F6','#81C784','#FFB74D','#BA68C8','#4DD0E1','#F06292','#AED581','#7986CB','#FFD54F','#4DB6AC','#A1887F']
for i,c in enumerate(PALETTE):
    rgb=tuple(int(c[j:j+2],16) for j in (1,3,5)); d='#'+''.join('%02X'%int(x*0.7) for x in rgb)
    sq=lambda x: f'<shape><solid android:color="{x}"/><size android:width="24dp" android:height="24dp"/></shape>'
    write(RES+f'/drawable/placeholder_{i}.xml',HDR+f'<selector {A}>\n    <item android:state_pressed="true">{sq(d)}</item>\n    <item android:state_selected="true">{sq(d)}</item>\n    <item>{sq(c)}</item>\n</selector>\n')
    # image views get a picture file: code reads some of them back as bitmaps
    write(RES+f'/drawable/placeholder_pic_{i}.png',mkpng(24,24,lambda x,y:rgb+(255,)),True)
CONTROL=re.compile(r'(^|_)(btn|bt|button|close|cancel|ok|confirm|done|complete|create|edit|delete|del|remove|back|save|retry|search|submit|send|next|skip|more|move|share|tab|add|finish|apply|enter|open|go|reload|clear)($|_)')
NOISE={'btn','bt','button','tv','txt','text','iv','img','ll','rl','view','layout','id','cb','rb','checkbox','radio','switch','label','textview','tab','item'}
def word(idn):
    core=[x for x in re.split(r'_|(?<=[a-z])(?=[A-Z])',idn) if x and re.sub(r'\d+$','',x.lower()) not in NOISE]
    return zh('_'.join(core),'') or zh(idn)
AREAS={'AdapterView','android.support.v7.widget.RecyclerView','android.support.v4.view.ViewPager','ScrollView','android.support.v4.widget.NestedScrollView',
       'WebView','TextureView','SurfaceView','android.support.v4.widget.SwipeRefreshLayout'}
def kind(c):
    # how a group places its children
    for x in chain(c):
        if x in ('ScrollView','HorizontalScrollView','android.support.v4.widget.NestedScrollView'): return 'scroll'
        if x in ('LinearLayout','RelativeLayout','FrameLayout'): return {'LinearLayout':'linear','RelativeLayout':'relative','FrameLayout':'frame'}[x]
        if x in ('ViewAnimator','TabHost'): return 'other'
    return 'other'
# layouts
views=L['views']; roots=L['root']; LO=OV.get('layout',{})
def tagof(c):
    if not c or c=='View': return 'View',''
    if '$' in c: return 'view',f' class="{c}"'
    return c,''
for n in sorted(need['layout']|set(LO)|{k for k in views if k.startswith('stub_')}|{'stub_empty'}):
    if not mine('layout',n): continue
    if n in LO: write(RES+f'/layout/{n}.xml',HDR+LO[n]+'\n'); continue
    root=roots.get(n) or 'LinearLayout'
    if is_abstract_or_iface(root): root='LinearLayout'
    kids=views.get(n,{})
    rootid=''
    parents={k:v for k,v in L.get('parent',{}).get(n,{}).items() if v in kids and k in kids}
    def norm(c):
        if not c or is_abstract_or_iface(c): return 'View'
        return c
    def guess(idn,c):
        if c!='View': return c
        l=idn.lower(); parts=re.split(r'_|(?<=[a-z])(?=[A-Z])',idn); pl=[x.lower() for x in parts]
        if pl[0] in ('tv','txt') or pl[-1] in ('tv','text','txt','title','label','hint','msg','textview') : return 'TextView'
        if pl[0] in ('iv','img') or pl[-1] in ('iv','img','icon','image','imageview','imgview'): return 'ImageView'
        if pl[0] in ('btn','bt') or pl[-1] in ('btn','button'): return 'Button'
        if pl[0] in ('ll','llyt','lin') or pl[-1] in ('layout','container','ll','llyt'): return 'LinearLayout'
        if pl[0] in ('rl','rlyt'): return 'RelativeLayout'
        if pl[0] in ('fl','flyt') or pl[-1] in ('frame',): return 'FrameLayout'
        return c
    cls={k:guess(k,norm(c)) for k,c in kids.items()}
    for k,pv in list(parents.items()):
        if cls[pv]=='View': cls[pv]='LinearLayout'
        elif not (cls[pv] in ('LinearLayout','RelativeLayout','FrameLayout') or is_group(cls[pv]) or not exists_cls(cls[pv])): del parents[k]
    # break cycles
    for k in list(parents):
        seen=set(); x=k
        while x in parents and x not in seen: seen.add(x); x=parents[x]
        if x in seen: del parents[k]
    pcast=L.get('pcast',{}).get(n,{}); fl=L.get('fills',{}).get(n,{}); shade=iter(range(10**6))
    def look(idn,c,held):
        # an image view gets a placeholder picture (one colour after another in a layout), a
        # button, tapped label or check box a word, a tapped plain view or empty group a placeholder
        # background: what the code sets later replaces them; a picture the code sets as the
        # background is left alone (a placeholder would cover it)
        cc=chain(c); f=fl.get(idn,[]); ph=lambda pic='': f'@drawable/placeholder_{pic}{next(shade)%len(PALETTE)}'
        ms='' if 'TextView' in cc else ' android:minWidth="24dp" android:minHeight="24dp"'
        if 'ImageView' in cc:
            # Lottie's view takes no src while it is built
            return ms+('' if 'bg' in f else f' android:{"background" if "com.airbnb.lottie.LottieAnimationView" in cc else "src"}="{ph("pic_")}"')
        if 'TextView' in cc and 'EditText' not in cc:
            return f' android:text="{word(idn)}"' if 'Button' in cc or 'click' in f or CONTROL.search(idn.lower()) else ''
        if 'click' in f and 'bg' not in f and not held and cc[-1]=='View' and not set(cc)&{'ProgressBar','SurfaceView','TextureView','AdapterView'}:
            return ms+f' android:background="{ph()}"'
        return ms
    # a parent takes the class the code casts a child's layout params or parent to
    for k,pc in pcast.items():
        if k not in kids: continue
        pv=parents.get(k)
        if pv and cls[pv] in GENERIC: cls[pv]=pc
        elif not pv and root in GENERIC: root=pc
    # if the root is looked up by id with the same class, give it that id
    group = root in ('LinearLayout','RelativeLayout','FrameLayout') or is_group(root) or (not exists_cls(root) and len(kids)>1)
    def area(k,c=None):
        # a view the code fills (a list, pager, scroll view, web or camera view, content frame),
        # or a group that holds one, takes the space its bars and buttons leave
        c=c or cls[k]; cc=chain(c)
        if 'hz' in fl.get(k,[]) or 'Horizontal' in c: return False
        if set(cc)&AREAS or re.search(r'(ViewPager|ListView|GridView|RecyclerView|ScrollView|WebView|TabHost)$',c): return True
        # a drawing view of the project's own that does not measure itself fills what it is given
        if len(cc)>1 and cc[1:]==['View'] and '.' in c and 'setMeasuredDimension' not in (src_of(c) or 'setMeasuredDimension'): return True
        if (kind(c)=='frame' or 'add' in fl.get(k,[])) and re.search(r'content|container|fragment',k.lower()): return True
        return any(area(x) for x in kids if parents.get(x)==k)
    def laid(ch,depth,pc,share=True):
        # children stand one below the other: in a RelativeLayout the first area between those before
        # it (from the top) and those after it (from the bottom); in a FrameLayout those the code
        # does not cast to its children stand in a column over it; in a scroll view's column
        # (share=False) no area has a rest of the height to take
        kd=kind(pc); ind='    '*depth; wr='wrap_content'
        if kd=='frame' and len(ch)>1:
            col=[k for k in ch if k not in pcast]
            return '\n'.join([render(k,depth,*(('match_parent',)*2 if area(k) else (wr,wr))) for k in ch if k in pcast]+[f'{ind}<LinearLayout android:layout_width="match_parent" android:layout_height="match_parent" android:orientation="vertical">',laid(col,depth+1,'LinearLayout'),f'{ind}</LinearLayout>'])
        if kd=='relative':
            a=next((i for i,k in enumerate(ch) if area(k)),len(ch)); out=[]
            for i,k in enumerate(ch):
                below=f' android:layout_below="@id/{ch[i-1]}"' if i else ''
                above=f' android:layout_above="@+id/{ch[i+1]}"' if i+1<len(ch) else ''
                if i<a: out.append(render(k,depth,wr,wr,below))
                elif i==a: out.append(render(k,depth,'match_parent','match_parent',below+above))
                else: out.append(render(k,depth,wr,wr,above or ' android:layout_alignParentBottom="true"'))
            return '\n'.join(out)
        if kd=='linear' and share: return '\n'.join(render(k,depth,'match_parent','0dp',' android:layout_weight="1"') if area(k) else render(k,depth) for k in ch)
        return '\n'.join(render(k,depth,'match_parent','match_parent' if share else wr) if area(k) else render(k,depth) for k in ch)
    def render(idn,depth,w='wrap_content',h='wrap_content',lp=''):
        c=cls[idn]; t,extra=tagof(c); ind='    '*depth
        text=''
        ch=[k for k in sorted(kids) if parents.get(k)==idn]
        if idn in animview: text+=f' android:minWidth="24dp" android:minHeight="24dp" android:{animview[idn]}="@drawable/view_frames"'
        else: text+=look(idn,c,bool(ch))
        if t=='ViewStub': text=f' android:layout="@layout/{"stub_"+idn if "stub_"+idn in views else "stub_empty"}"'
        if c=='View': w,h=[x.replace('wrap_content','24dp') for x in (w,h)]  # a plain view would take all the room it is offered
        if c.endswith('SeekBar') and w=='wrap_content': w='match_parent'  # a slider is as wide as its row, to be moved along it
        head=f'{ind}<{t}{extra} android:id="@+id/{idn}" android:layout_width="{w}" android:layout_height="{h}"{lp}{text}'
        if not ch: return head+'/>'
        ori=' android:orientation="vertical"' if 'LinearLayout' in chain(c) else ''
        if kind(c)=='scroll' and len(ch)>1:
            inner=laid(ch,depth+2,'LinearLayout',False)
            return head+'>\n'+f'{ind}    <LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical">\n'+inner+f'\n{ind}    </LinearLayout>\n{ind}</{t}>'
        return head+ori+'>\n'+laid(ch,depth+1,c,kind(c)!='scroll')+f'\n{ind}</{t}>'
    tops=[k for k in sorted(kids) if k not in parents]
    if not group and tops: rootid=tops.pop(0)
    t,extra=tagof(root)
    # a layout that holds an area fills its parent; a bar is a row; the others (list rows, dialogs,
    # bars) are as high as what they hold
    full=area(rootid,root) or any(area(k) for k in tops)
    bar=n in L.get('bars',[]) and not full
    ori=f' android:orientation="{"horizontal" if bar else "vertical"}"' if 'LinearLayout' in chain(root) else ''
    if bar: ori+=' android:gravity="center_vertical"'
    if not group: ori+=look(rootid or n,root,False)
    rid=f' android:id="@+id/{rootid}"' if rootid else ''
    scroll=group and len(tops)>1 and kind(root)=='scroll'
    lines=[laid(tops,1,'LinearLayout' if scroll else root,not scroll and kind(root)!='scroll' and not bar)] if tops else []
    if scroll:
        lines=['    <LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical">']+['    '+l.replace('\n','\n    ') for l in lines]+['    </LinearLayout>']
    size=f'android:layout_width="match_parent" android:layout_height="{"match_parent" if full else "wrap_content"}"'
    if group and lines:
        body=f'<{t} {A}{extra}{rid}\n    {size}{ori}>\n'+'\n'.join(lines)+f'\n</{t}>\n'
    else:
        body=f'<{t} {A}{extra}{rid}\n    {size}{ori}/>\n'
    write(RES+f'/layout/{n}.xml',HDR+body)
import glob
held=set()
for f in glob.glob(RES+'/layout/*.xml')+glob.glob(RES+'/menu/*.xml'):
    held.update(re.findall(r'@\+id/(\w+)',open(f,encoding='utf-8').read()))
pinned_ids={n for t,n,v in pins if t=='id'}
ids=sorted(n for n in need['id'] if mine('id',n) and (n not in held or n in pinned_ids))
write(RES+'/values/ids.xml',HDR+'<resources>\n'+'\n'.join(f'    <item type="id" name="{n}"/>' for n in ids)+'\n</resources>\n')
print('files done')
