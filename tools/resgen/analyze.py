import re,os,json,collections
ROOT='src/main/java'
files={}
for d,_,fs in os.walk(ROOT):
    for f in fs:
        if f.endswith('.java'):
            p=os.path.join(d,f); files[p]=open(p,encoding='utf-8',errors='replace').read()
# class index: simple name -> fqcn list
classes=collections.defaultdict(list)
for p in files:
    rel=os.path.relpath(p,ROOT)[:-5]
    if rel.startswith('src/'): continue
    classes[rel.split('/')[-1]].append(rel.replace('/','.'))
ANDROID={'View','TextView','ImageView','Button','EditText','ImageButton','LinearLayout','RelativeLayout','FrameLayout','ListView','GridView','ScrollView','HorizontalScrollView','ProgressBar','SeekBar','CheckBox','RadioButton','RadioGroup','Switch','ToggleButton','WebView','ViewGroup','ViewStub','TableLayout','TableRow','Spinner','ExpandableListView','AbsListView','AdapterView','CheckedTextView','ViewFlipper','ViewAnimator','ViewSwitcher','TextSwitcher','ImageSwitcher','RatingBar','SurfaceView','TextureView','VideoView','Chronometer','AutoCompleteTextView','GridLayout','AbsoluteLayout','TabHost','TabWidget','Gallery','CompoundButton','NumberPicker','DatePicker','TimePicker','QuickContactBadge','MultiAutoCompleteTextView','Toolbar','Space','SearchView','AbsSeekBar','StackView','AdapterViewFlipper','CalendarView','AnalogClock','DigitalClock','TextClock','ZoomButton','ActionMenuView'}
GROUPS={'LinearLayout','RelativeLayout','FrameLayout','ScrollView','HorizontalScrollView','ViewGroup','TableLayout','TableRow','RadioGroup','ViewFlipper','ViewAnimator','ViewSwitcher','GridLayout','AbsoluteLayout','TabHost','TabWidget','Toolbar'}
NOCHILD={'ListView','GridView','ExpandableListView','AbsListView','AdapterView','Spinner','Gallery','StackView','AdapterViewFlipper','ViewStub','WebView','SearchView','TextSwitcher','ImageSwitcher'}
ABSTRACT={'AbsListView','AdapterView','CompoundButton','AbsSeekBar','ViewAnimator','ViewGroup'}
SUPPORT={'RecyclerView':'android.support.v7.widget.RecyclerView','ViewPager':'android.support.v4.view.ViewPager','CardView':'android.support.v7.widget.CardView','SwipeRefreshLayout':'android.support.v4.widget.SwipeRefreshLayout','DrawerLayout':'android.support.v4.widget.DrawerLayout','NestedScrollView':'android.support.v4.widget.NestedScrollView','CoordinatorLayout':'android.support.design.widget.CoordinatorLayout','TabLayout':'android.support.design.widget.TabLayout','AppBarLayout':'android.support.design.widget.AppBarLayout','FloatingActionButton':'android.support.design.widget.FloatingActionButton','AppCompatTextView':'android.support.v7.widget.AppCompatTextView','AppCompatImageView':'android.support.v7.widget.AppCompatImageView','CollapsingToolbarLayout':'android.support.design.widget.CollapsingToolbarLayout','TextInputLayout':'android.support.design.widget.TextInputLayout','LinearLayoutManager':None}
def resolve(name,src,pkg):
    name=name.strip()
    if '<' in name: name=name.split('<')[0]
    if name in ANDROID: return name
    if '.' in name and name[0].islower():
        return name if name.split('.')[-1][:1].isupper() and not name.startswith('this.') else None  # fq
    top=name.split('.')[0]
    m=re.search(r'^import\s+([\w.]+\.'+re.escape(top)+r');',src,re.M)
    fq=None
    if m: fq=m.group(1)+name[len(top):]
    elif top in SUPPORT: return SUPPORT.get(top)
    else:
        cand=pkg+'.'+top
        if os.path.exists(os.path.join(ROOT,cand.replace('.','/')+'.java')): fq=cand+name[len(top):]
        elif top in classes and len(classes[top])==1: fq=classes[top][0]+name[len(top):]
        elif os.path.exists(os.path.join('stubs',cand.replace('.','/')+'.java')): fq=cand+name[len(top):]
    if not fq: return None
    if fq.startswith('android.widget.') or fq.startswith('android.view.') or fq.startswith('android.webkit.'):
        return fq.split('.')[-1]
    # nested class detection
    parts=fq.split('.')
    for i in range(len(parts),0,-1):
        if os.path.exists(os.path.join(ROOT,'/'.join(parts[:i])+'.java')):
            return '.'.join(parts[:i])+''.join('$'+x for x in parts[i:])
    return fq
# the framework and library classes layouts use, with the class each extends
SUPER=dict(x.split(':') for x in '''TextView:View ImageView:View Button:TextView EditText:TextView CompoundButton:Button CheckBox:CompoundButton RadioButton:CompoundButton
Switch:CompoundButton ToggleButton:CompoundButton ImageButton:ImageView ViewGroup:View LinearLayout:ViewGroup RelativeLayout:ViewGroup FrameLayout:ViewGroup
ScrollView:FrameLayout HorizontalScrollView:FrameLayout AdapterView:ViewGroup AbsListView:AdapterView ListView:AbsListView GridView:AbsListView
ExpandableListView:ListView RadioGroup:LinearLayout ProgressBar:View AbsSeekBar:ProgressBar SeekBar:AbsSeekBar RatingBar:AbsSeekBar TextureView:View
SurfaceView:View VideoView:SurfaceView AbsoluteLayout:ViewGroup WebView:AbsoluteLayout ViewAnimator:FrameLayout ViewFlipper:ViewAnimator ViewSwitcher:ViewAnimator
TableLayout:LinearLayout TableRow:LinearLayout CheckedTextView:TextView AutoCompleteTextView:EditText GridLayout:ViewGroup AbsSpinner:AdapterView
Spinner:AbsSpinner Gallery:AbsSpinner Toolbar:ViewGroup ViewStub:View Space:View Chronometer:TextView TabHost:FrameLayout TabWidget:LinearLayout
SearchView:LinearLayout com.airbnb.lottie.LottieAnimationView:ImageView android.support.v7.widget.RecyclerView:ViewGroup
android.support.v4.view.ViewPager:ViewGroup android.support.v7.widget.CardView:FrameLayout android.support.v4.widget.SwipeRefreshLayout:ViewGroup
android.support.v4.widget.DrawerLayout:ViewGroup android.support.v4.widget.NestedScrollView:FrameLayout android.support.design.widget.TabLayout:HorizontalScrollView
android.support.design.widget.CoordinatorLayout:ViewGroup android.support.design.widget.AppBarLayout:LinearLayout android.support.v7.widget.Toolbar:ViewGroup
android.support.v7.widget.AppCompatTextView:TextView android.support.v7.widget.AppCompatImageView:ImageView android.support.v7.widget.AppCompatButton:Button
android.support.design.widget.FloatingActionButton:ImageButton'''.split())
def src_of(cls):
    for r in (ROOT,'stubs'):
        p=os.path.join(r,cls.split('$')[0].replace('.','/')+'.java')
        if p in files: return files[p]
        if os.path.exists(p): return open(p,encoding='utf-8',errors='replace').read()
def superof(cls):
    if cls in SUPER: return SUPER[cls]
    src=src_of(cls) if cls and '.' in cls else None
    if not src: return None
    m=re.search(r'class\s+'+re.escape(cls.split('$')[-1].split('.')[-1])+r'\b(?:\s*<[^{]*?>)?\s+extends\s+([\w.]+)',src)
    if not m: return None
    pm=re.search(r'^package\s+([\w.]+);',src,re.M)
    return resolve(m.group(1),src,pm.group(1) if pm else '')
def chain(cls):
    out=[cls]
    while len(out)<12:
        s=superof(out[-1])
        if not s or s in out: break
        out.append(s)
    return out
def pick(old,new):
    # of two classes the code casts one view to, the one that extends the other
    if old in (None,'View'): return new
    return new if old in chain(new)[1:] else old
def is_group(cls,depth=0):
    if cls in GROUPS: return True
    if cls in ANDROID: return False
    if cls and cls.startswith('android.support'):
        return any(x in cls for x in ('Layout','ViewPager','RecyclerView','CardView','NestedScroll'))
    if not cls or depth>6: return False
    p=os.path.join(ROOT,cls.split('$')[0].replace('.','/')+'.java')
    if not os.path.exists(p): return False
    src=files[p]; simple=cls.split('$')[-1].split('.')[-1]
    m=re.search(r'class\s+'+simple+r'\b[^{]*?extends\s+([\w.]+)',src)
    if not m: return False
    sup=m.group(1)
    if sup in NOCHILD: return False
    pkg=re.search(r'^package\s+([\w.]+);',src,re.M).group(1)
    r=resolve(sup,src,pkg)
    if r in GROUPS: return True
    return is_group(r,depth+1) if r and r not in ANDROID else False
def is_abstract_or_iface(cls):
    if not cls or cls in ANDROID: return cls in ABSTRACT
    p=os.path.join(ROOT,cls.split('$')[0].replace('.','/')+'.java')
    if not os.path.exists(p): return False
    simple=cls.split('$')[-1].split('.')[-1]
    return bool(re.search(r'(abstract\s+class|interface)\s+'+simple+r'\b',files[p]))
def exists_cls(cls):
    if cls in ANDROID or (cls and cls.startswith('android.')): return True
    return cls and os.path.exists(os.path.join(ROOT,cls.split('$')[0].replace('.','/')+'.java'))

def holder_layout(src,pos):
    # a view handed to the constructor of the enclosing class, inflated in the constructor call
    cm=[c for c in re.finditer(r'\bclass\s+(\w+)',src[:pos])]
    if not cm: return None
    pat=re.compile(r'new\s+'+cm[-1].group(1)+r'\s*\([^;]*?inflate\s*\([^;]*?R\.layout\.(\w+)')
    hm=pat.search(src,cm[-1].start()) or pat.search(src)
    return hm.group(1) if hm else None
def field_type(src,pos):
    # the declared type of the variable a findViewById result is assigned to without a cast
    ls=src.rfind('\n',0,pos)+1
    am=re.search(r'(\w+)\s*=\s*(?:[\w.()]+\.)?$',src[ls:pos])
    if not am: return None
    dm=re.search(r'\b([A-Z]\w*)(?:<[^>;]*>)?\s+'+am.group(1)+r'\s*[;=,)]',src)
    return dm.group(1) if dm and dm.group(1) not in ('View','R') else None
layout_views=collections.defaultdict(dict)  # layout -> id -> class
layout_root={}
layout_parent=collections.defaultdict(dict)
layout_pcast=collections.defaultdict(dict)
fills=collections.defaultdict(dict); var_ids={}; clicked=set()
FILLS=[('click','setOnClickListener|setOnCheckedChangeListener|setOnTouchListener|setOnLongClickListener'),
       ('bg','setBackgroundResource|setBackgroundDrawable|setBackground|setBackgroundColor'),('add','addView')]
id_cast=collections.defaultdict(collections.Counter)
pat_find=re.compile(r'(?:\b([A-Z][\w.]*)\s+\w+\s*=\s*)?(?:\(\s*([\w.<>]+)\s*\)\s*)?(?:([\w.\[\]()]+?)\s*\.\s*)?findViewById\s*\(\s*((?:[\w.]*\.)?R)\.id\.(\w+)\s*\)')
pat_lay=re.compile(r'R\.layout\.(\w+)')
def mark(src,var2id,idn,tg):
    # what the code does to each view: taps it, gives it its words, gives it its picture
    refs='|'.join([r'\b'+re.escape(v) for v,i in var2id.items() if i==idn]+[r'findViewById\s*\(\s*(?:[\w.]*R)\.id\.'+idn+r'\s*\)'])
    for flag,calls in FILLS:
        if re.search(r'(?:'+refs+r')\s*\.\s*(?:'+calls+r')\s*\(',src):
            for t in tg: fills[t].setdefault(idn,[]).append(flag)
    # a list laid out in a row (a horizontal layout manager, or one that is made horizontal)
    for m in re.finditer(r'(?:'+refs+r')\s*\.\s*setLayoutManager\s*\(\s*(\w+)?',src):
        lm=m.group(1); e=src[m.end():src.find(';',m.end())]
        if lm and lm!='new': e+=''.join(re.findall(r'\b'+lm+r'\s*=\s*new\s[^;]*;|\b'+lm+r'\s*\.\s*setOrientation\s*\([^;]*;',src))
        if re.search(r'HORIZONTAL|LayoutManager\s*\(\s*[\w.]+\s*,\s*0\s*,|setOrientation\s*\(\s*0\s*\)',e):
            for t in tg: fills[t].setdefault(idn,[]).append('hz')
    for v,i in var2id.items(): var_ids.setdefault(v,set()).add(i)
    clicked.update(re.findall(r'\b(\w+)\s*\.\s*(?:'+FILLS[0][1]+r')\s*\(',src))
for p,src in files.items():
    if '/R.java' in p: continue
    pkgm=re.search(r'^package\s+([\w.]+);',src,re.M); pkg=pkgm.group(1) if pkgm else ''
    lays=[(m.start(),m.group(1)) for m in pat_lay.finditer(src)]
    # variable -> layout
    var2lay={}; var2all={}
    for m in re.finditer(r'(\w+)\s*=(?!=)\s*(?:\(\s*([\w.<>]+)\s*\)\s*)?[^;]*?inflate\s*\([^;]*?R\.layout\.(\w+)',src):
        var2all.setdefault(m.group(1),[]).append(m.group(3)); var2lay[m.group(1)]=m.group(3)
        if m.group(2):
            r=resolve(m.group(2),src,pkg)
            if r: layout_root.setdefault(m.group(3),r)
    for m in re.finditer(r'\(\s*([\w.<>]+)\s*\)\s*(?:[\w.()]*?\.)?inflate\s*\([^;]*?R\.layout\.(\w+)',src):
        if m.group(1).endswith('.this'): continue
        r=resolve(m.group(1),src,pkg)
        if r: layout_root.setdefault(m.group(2),r)
    contents=[(c.start(),c.group(1)) for c in re.finditer(r'setContentView\s*\(\s*(?:[\w.]*R)\.layout\.(\w+)',src)]
    sm=re.search(r'inflate\s*\([^;]*?R\.layout\.(\w+)\s*,\s*this\b',src); selfl=sm.group(1) if sm else None
    var2id={}; idtarget={}; idtargets={}
    for m in re.finditer(r'(\w+)\s*=\s*(?:\(\s*[\w.<>]+\s*\)\s*)?(?:[\w.()]+\s*\.\s*)?findViewById\s*\(\s*(?:[\w.]*R)\.id\.(\w+)\s*\)',src):
        var2id[m.group(1)]=m.group(2)
    for m in re.finditer(r'(\w+)\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?(\w+)\s*\.\s*inflate\s*\(\s*\)',src):
        if m.group(2) in var2id: var2lay[m.group(1)]='stub_'+var2id[m.group(2)]
    for m in pat_find.finditer(src):
        decl,cast,recv,rq,idn=m.groups()
        if rq.startswith('android.'): continue
        if not cast and decl and decl not in ('View','final','return'): cast=decl
        if not cast: cast=field_type(src,m.start())
        cls=resolve(cast,src,pkg) if cast else 'View'
        if cls is None: cls='View'
        id_cast[idn][cls]+=1
        target=None
        rv=recv.split('.')[-1] if recv else ''
        if rv in ('this','getWindow()','getActivity()','activity','mActivity') or rv.endswith('Activity') or rv=='':
            prevc=[l for pos,l in contents if pos<m.start()]
            content=prevc[-1] if prevc else (contents[0][1] if contents else None)
            if content: target=content
            elif selfl: target=selfl
        elif rv in var2lay: target=var2lay[rv]
        elif rv and rv not in var2id and holder_layout(src,m.start()):
            target=holder_layout(src,m.start())
        elif rv in var2id and var2id[rv] in idtarget:
            target=idtarget[var2id[rv]]
            if var2id[rv]!=idn: layout_parent[target][idn]=var2id[rv]
        if not target and lays:
            if len(set(l for _,l in lays))==1: target=lays[0][1]
            else:
                prev=[l for pos,l in lays if pos<m.start()]
                target=prev[-1] if prev else lays[0][1]
        targets=[target] if target else []
        if target and rv in var2all: targets=list(dict.fromkeys(var2all[rv]))
        for target in targets:
            idtarget.setdefault(idn,target)
            idtargets.setdefault(idn,set()).add(target)
            layout_views[target][idn]=pick(layout_views[target].get(idn),cls)
    for idn,tg in idtargets.items(): mark(src,var2id,idn,tg)
    # a view whose layout params or parent the code casts needs a parent of that class
    for m in re.finditer(r'\(\s*([\w.]+)\s*\)\s*\(?\s*([\w.()]*?)\s*\.\s*(getLayoutParams|getParent)\s*\(\s*\)',src):
        cast,expr,what=m.groups()
        im=re.search(r'R\.id\.(\w+)',expr); vm=re.search(r'(\w+)$',expr)
        idn=im.group(1) if im else var2id.get(vm.group(1)) if vm else None
        if not idn or idn not in idtarget: continue
        if what=='getLayoutParams':
            if not cast.endswith('LayoutParams'): continue
            owner=cast[:-len('LayoutParams')].rstrip('.')
            if not owner:
                om=re.search(r'^import\s+[\w.]*?(\w+)\.LayoutParams;',src,re.M)
                cm=re.search(r'\bclass\s+\w+[^{]*?extends\s+([\w.]+)',src)
                owner=om.group(1) if om else next((c for c in chain(resolve(cm.group(1),src,pkg) or '')[::-1] if c in ('LinearLayout','RelativeLayout','FrameLayout')),'') if cm else ''
        else: owner=cast
        owner=resolve(owner,src,pkg) if owner else None
        if owner and owner!='ViewGroup' and 'ViewGroup' in chain(owner) and not set(chain(owner))&{'AdapterView','android.support.v7.widget.RecyclerView'}:
            layout_pcast[idtarget[idn]][idn]=owner
json.dump({'views':layout_views,'parent':layout_parent,'root':layout_root,'pcast':layout_pcast,'idcast':{k:v.most_common(1)[0][0] for k,v in id_cast.items()}},open('target/resgen/layouts.json','w'),indent=0)
print(len(layout_views),len(layout_root))
# second pass: ids looked up in files that inflate no layout go to the layout inflated where the class is constructed
placed=set(i for v in layout_views.values() for i in v)
for p,src in files.items():
    if '/R.java' in p or pat_lay.search(src): continue
    pkgm=re.search(r'^package\s+([\w.]+);',src,re.M); pkg=pkgm.group(1) if pkgm else ''
    ids=[]
    for m in pat_find.finditer(src):
        decl,cast,recv,rq,idn=m.groups()
        if rq.startswith('android.'): continue
        if not cast and decl and decl not in ('View','final','return'): cast=decl
        if not cast: cast=field_type(src,m.start())
        cls=(resolve(cast,src,pkg) if cast else 'View') or 'View'
        ids.append((idn,cls,recv.split('.')[-1] if recv else ''))
    if not ids: continue
    v2i={m.group(1):m.group(2) for m in re.finditer(r'(\w+)\s*=\s*(?:\(\s*[\w.<>]+\s*\)\s*)?(?:[\w.()]+\s*\.\s*)?findViewById\s*\(\s*(?:[\w.]*R)\.id\.(\w+)\s*\)',src)}
    names=set(re.findall(r'\bclass\s+(\w+)',src))
    target=None
    fq=pkg+'.'+os.path.basename(p)[:-5]
    hosts=[(lay,eid) for lay,vs in list(layout_views.items()) for eid,c in vs.items() if c==fq]
    if hosts:
        for lay,eid in hosts:
            for idn,cls,rv in ids:
                if rv in ('','this') and idn!=eid:
                    layout_views[lay][idn]=pick(layout_views[lay].get(idn),cls)
                    layout_parent[lay][idn]=eid
                    mark(src,v2i,idn,[lay])
        continue
    for lay,r in layout_root.items():
        if r==fq: target=lay
    for q,s2 in files.items():
        if q==p or target: continue
        for nm in names:
            for mm in re.finditer(r'new\s+'+nm+r'\s*\(',s2):
                prev=[(x.start(),x.group(1)) for x in pat_lay.finditer(s2) if x.start()<mm.start()]
                if prev: target=prev[-1][1]; break
            if target: break
        if target: break
    if target:
        for idn,cls,rv in ids:
            layout_views[target][idn]=pick(layout_views[target].get(idn),cls)
            if rv in v2i and v2i[rv]!=idn: layout_parent[target][idn]=v2i[rv]
            mark(src,v2i,idn,[target])
# the layouts the code shows as an action bar's view
bars=set()
for p,src in files.items():
    for m in re.finditer(r'setCustomView\s*\(\s*(?:[\w.]*R\.layout\.(\w+)|(\w+))',src):
        vm=m.group(2) and re.search(r'\b'+m.group(2)+r'\s*=\s*[^;]*?inflate\s*\([^;]*?R\.layout\.(\w+)',src)
        nm=m.group(2) and re.search(r'\b'+m.group(2)+r'\s*=\s*new\s+(\w+)\s*\(',src)
        for q,s2 in (files.items() if nm else ()):
            im=re.search(r'\bclass\s+'+nm.group(1)+r'\b[^{]*\{',s2) and re.search(r'inflate\s*\([^;]*?R\.layout\.(\w+)\s*,\s*this\b',s2)
            if im: vm=im
        if m.group(1) or vm: bars.add(m.group(1) or vm.group(1))
# a view held in a variable of one name only, which some file taps, is tapped
for v,ids in var_ids.items():
    if v in clicked and len(ids)==1:
        for lay,vs in layout_views.items():
            if next(iter(ids)) in vs: fills[lay].setdefault(next(iter(ids)),[]).append('click')
json.dump({'views':layout_views,'parent':layout_parent,'root':layout_root,'pcast':layout_pcast,'fills':fills,'bars':sorted(bars),'idcast':{k:v.most_common(1)[0][0] for k,v in id_cast.items()}},open('target/resgen/layouts.json','w'),indent=0)
