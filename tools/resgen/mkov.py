import json,os,struct,zlib
pk={int(k):v for k,v in json.load(open('target/resgen/pkeys.json')).items()}
def K(i): return pk[i]
# the class each preference is cast to, by key name: from the handler's switch on the key's index,
# from casts of findPreference(key), and from casts of a variable that holds findPreference(key)
import glob,re
SRC={f:open(f,encoding='utf-8',errors='replace').read() for f in glob.glob('src/main/java/**/*.java',recursive=True)}
def prefcls(name,src):
    if name in ('CheckBoxPreference','ListPreference','PreferenceCategory','SwitchPreference','EditTextPreference'): return name
    m=re.search(r'^import\s+([\w.]+\.'+name+r');',src,re.M) or re.search(r'^package\s+([\w.]+);',src,re.M)
    return m.group(1) if m.group(1).endswith('.'+name) else m.group(1)+'.'+name
casts={}; parsed=set()
KEY=r'(?:getValue|getKey)\s*\(\s*(\d+)\s*\)|R\.string\.(\w+)'
def keyname(m): return K(int(m.group(1))) if m.group(1) else m.group(2)
for f,src in SRC.items():
    for sw in re.finditer(r'switch\s*\(\s*index\s*\)\s*\{',src):
        if 'PreferenceHandler' not in f: continue
        d=0; end=sw.end()
        while True:
            d+={'{':1,'}':-1}.get(src[end-1],0)
            if d==0 and end>sw.end(): break
            end+=1
        for c in re.finditer(r'((?:\s*case\s+\d+\s*:)+)(.*?)(?=\n\s*case\s+\d+\s*:|$)',src[sw.end():end],re.S):
            for x in re.findall(r'\(\s*(\w+)\s*\)\s*preference\b',c.group(2)):
                if x!='Preference':
                    for i in re.findall(r'case\s+(\d+)',c.group(1)):
                        if int(i) in pk: casts[K(int(i))]=prefcls(x,src)
    for m in re.finditer(r'\(\s*(\w+)\s*\)\s*(?:[\w.()]*\.)?findPref(?:erence)?\s*\([^;]*?(?:'+KEY+')',src):
        if m.group(1)!='Preference': casts[keyname(re.search(KEY,m.group(0)))]=prefcls(m.group(1),src)
    for m in re.finditer(r'(\w+)\s*=\s*(?:[\w.()]*\.)?findPref(?:erence)?\s*\(([^;]*?)\)\s*;',src):
        km=re.search(KEY,m.group(2))
        if not km: continue
        d=0; e=m.end()
        while e<len(src) and d>=0: d+={'{':1,'}':-1}.get(src[e],0); e+=1
        for x in re.findall(r'\(\s*(\w+)\s*\)\s*'+m.group(1)+r'\b',src[m.end():e]):
            if x!='Preference': casts[keyname(km)]=prefcls(x,src)
    # a list preference whose stored value is parsed as a number gets numeric entry values
    for m in re.finditer(r'(?:parseInt|parseFloat|Integer\.valueOf)\s*\(\s*\w+\s*\.\s*getString\s*\(\s*[\w.()\s]*?(?:'+KEY+')',src):
        parsed.add(keyname(re.search(KEY,m.group(0))))
def pref(cls,key,title=None):
    cls=casts.get(key,cls)
    t=title or '@string/'+key
    return f'    <{cls} android:key="@string/{key}" android:title="{t}"/>'
CB='CheckBoxPreference'; P='Preference'; SB='com.baidu.input.pref.SeekBarPref'
def screen(items): return '<PreferenceScreen xmlns:android="http://schemas.android.com/apk/res/android">\n'+'\n'.join(items)+'\n</PreferenceScreen>'
# titles: a preference key string is not a title; use a zh title string per key
titles={}
def T(key):
    titles[key]=1; return '@string/title_'+key[len('pref_key_'):]
def p(cls,i): k=K(i) if isinstance(i,int) else i; return pref(cls,k,T(k))
xml={}
xml['pref_root']=screen([p('com.baidu.input.pref.AccountLoginPref',0)]+[p(P,i) for i in (1,2,3,4,5,6,7,8,336)])
def lst(i,entries):
    vals=entries+'_values' if K(i) in parsed else entries
    return p('ListPreference',i).replace('/>',f' android:entries="@array/{entries}" android:entryValues="@array/{vals}"/>')
xml['pref_general']=screen([lst(45,'hwRecMode'),lst(46,'hwRecMode'),p(CB,329),
    f'    <PreferenceCategory android:key="@string/{K(185)}" android:title="{T(K(185))}">',
    '    '+p(SB,47),'    '+p(SB,49),'    '+p(CB,50),'    '+p(CB,51),'    </PreferenceCategory>'])
xml['pref_virtual']=screen([p(SB,186),p(CB,69),p(CB,62),p(CB,75)])
xml['pref_hard']=screen([p(SB,78)])
xml['pref_ciku']=screen([p(P,85),p(P,80),p(P,81),p(P,82)])
xml['pref_update']=screen([p(P,107),p(CB,109),p(CB,108)])
xml['pref_advance']=screen([p(P,i) for i in (94,95,96)]+[p('com.baidu.input.pref.WbPref',97)]+[p(P,i) for i in (98,99,100,101,102,89,218,288)])
xml['pref_help']=screen([p(P,110),p(P,111),p('com.baidu.input.pref.HelpPref',112)]+[p(P,i) for i in (113,114,115,116)])
xml['pref_phrase']=screen([p(P,123),p(P,124)])
xml['pref_local_ciku']=screen([p(CB,131),p(CB,132),p(CB,133)])
xml['pref_float']=screen([p(CB,126),p(CB,127),p(CB,128),p(P,198),f'    <PreferenceCategory android:key="@string/{K(199)}" android:title="{T(K(199))}">','    '+p(CB,129),'    </PreferenceCategory>'])
xml['pref_cloud']=screen([p(CB,43),p(CB,86)])
xml['pref_notification']=screen([p(CB,i) for i in (117,118,119,120)])
xml['pref_noti_switcher_settings']=screen([p(CB,i) for i in (117,118,119,120)])
xml['pref_game_board']=screen([p(CB,'pref_key_game_keyboard_state'),p(CB,'pref_key_game_corpus_send_switch'),p(CB,'pref_key_game_voice_send_switch'),
    f'    <PreferenceCategory android:key="@string/pref_key_added_game_list" android:title="{T("pref_key_added_game_list")}"/>'])
xml['pref_account_manager']=screen([p(P,'pref_key_account_center'),p('com.baidu.input.pref.AccountLogoutPref','pref_key_logout')])
xml['pref_account']=screen([p(P,'pref_key_account_manager')])
xml['pref_smart_assistant']=screen([p(CB,'pref_key_smart_reply_switch'),p(CB,'pref_key_smart_search_switch')])
xml['pref_mohuyin']=screen([p(CB,16)]+[p(CB,i) for i in range(17,37)])
import sys; sys.path.insert(0,os.path.dirname(os.path.abspath(__file__))); from zh import zh
extra_strings={('title_'+k[len('pref_key_'):]):zh(k[len('pref_key_'):])+re.search(r'\d*$',k).group() for k in titles}
extra_strings['note_main_single_title']='单人记录'
# PNG / GIF / WAV bytes
def mkpng(w,h,c):
    raw=b''.join(b'\x00'+bytes(c)*w for y in range(h))
    def ch(t,d): return struct.pack('>I',len(d))+t+d+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    return b'\x89PNG\r\n\x1a\n'+ch(b'IHDR',struct.pack('>IIBBBBB',w,h,8,6,0,0,0))+ch(b'IDAT',zlib.compress(raw))+ch(b'IEND',b'')
gif=bytes([0x47,0x49,0x46,0x38,0x39,0x61,1,0,1,0,0x80,0,0,0x33,0x66,0xcc,0xff,0xff,0xff,0x21,0xf9,4,0,0,0,0,0,0x2c,0,0,0,0,1,0,1,0,0,2,2,0x44,1,0,0x3b])
n=800; data=b'\x00\x00'*n
wav=b'RIFF'+struct.pack('<I',36+len(data))+b'WAVEfmt '+struct.pack('<IHHIIHH',16,1,1,16000,32000,2,16)+b'data'+struct.pack('<I',len(data))+data
raw={'brush3':['png',list(mkpng(16,16,(40,40,40,200)))],'brush_without_opt':['png',list(mkpng(16,16,(40,40,40,255)))],
     'acs_guide':['gif',list(gif)],'ar_emoji_guide':['gif',list(gif)]}
for k in ('key_ch','key_func','acg_general','acg_function'): raw[k]=['wav',list(wav)]
menu={'meeting_note_add_control':[['note_main_single','note_main_single_title'],['note_main_more','meeting_note_main_more_title']],
      'search_menu':[['settings_search','str_search']]}
S={'period':'7','rperiod':'1','switching':'false','dload':'false','is_now':'false','switchguide':'false',
   'qzone_url':'http://127.0.0.1/','weibo_url':'http://127.0.0.1/','system_url':'http://127.0.0.1/',
   'img_classify_model_name':'/classify_model.zip','img_tag_model_name':'/tag_model','img_face_model_path':'/face_model',
   'img_chat_model_path':'/chat_model','img_ocr_model_path':'/ocr_model','img_classify_sdk_tag':'classify_tags.txt',
   'app_name':'输入法','bt_confirm':'确定','bt_cancel':'取消','bt_yes':'是','bt_no':'否'}
json.dump({'xml':xml,'extra_string':extra_strings,'raw':raw,'menu':menu,'string':S},open('target/resgen/overrides.json','w'),ensure_ascii=False)
G='reference|string|color|dimension|integer|boolean|float'
def sty(prefix,spec): return [[prefix+'_'+a,f] for a,f in spec]
SY={
'DownloadButton':sty('db',[('textSize','dimension'),('enableTextColor','color'),('disabledTextColor','color'),('enableIcon','reference'),('downloadedIcon','reference'),('installTextColor','color')]),
'ExpandableTextView':sty('etv',[('collapsedLines','integer'),('defaultExpanded','boolean'),('expandDrawable','reference'),('collapsedDrawable','reference'),('iconPosition','integer'),('iconMode','integer')]),
'LinearGradientStrokeView':sty('lgs',[('text','string'),('stroke','dimension'),('startColor','color'),('endColor','color'),('textCenterOffset','dimension'),('textSize','dimension')]),
'MaskIndicateView':sty('miv',[('lineColors','color|reference')]),
'ProgressbarView':sty('pbv',[('width','dimension'),('height','dimension'),('progress','integer'),('progressColor','color'),('backgroundColor','color'),('showText','boolean'),('textSize','dimension'),('textColor','color'),('textMargin','dimension'),('size','integer')]),
'RectCoverView':sty('rcv',[('leftPadding','integer'),('rightPadding','integer'),('cornerLength','integer')]),
'RippleView':sty('rv',[('color','color'),('minRadius','dimension'),('maxRadius','dimension'),('speed','dimension'),('style','integer'),('strokeWidth','dimension'),('fadeIn','integer'),('fadeOut','integer'),('rippleCount','integer'),('frequency','float')]),
'SearchBar':sty('sb',[('searchIcon','reference'),('showCursor','boolean'),('padding','dimension'),('hintColor','color'),('textColor','color'),('hint','string'),('textSize','dimension'),('showSearchBtn','boolean'),('backgroundColor','color'),('useDefaultBackground','boolean')]),
'SearchView':sty('sv',[('hint','string'),('imeOptions','integer'),('inputType','integer'),('searchButtonText','string'),('clearButton','reference'),('clearButtonVisible','boolean')]),
'SegFlowLayout':sty('sfl',[('itemSpace','dimension'),('lineSpace','dimension'),('itemTextSize','dimension')]),
'StateChangeBtn':sty('scb',[('icon','reference'),('text','string')]),
'VoiceAnimationView':sty('vav',[('resourceName','string'),('gradientStart','color'),('gradientCenter','color'),('gradientEnd','color')]),
'dottedline':sty('dl',[('lineColor','color'),('dashOn','dimension'),('dashOff','dimension'),('strokeWidth','dimension')]),
'imagepicker':sty('ip',[('largeSpacing','boolean')]),
'tabactionbar':sty('tab',[('textSize','dimension'),('normalColor','color'),('selectedColor','color')]),
'SettingsSearch':sty('ss',[('keywords','string|reference'),('titles','string|reference'),('summaries','string|reference'),('entries','string|reference'),('searchTitle','string|reference')]),
}
ov=json.load(open('target/resgen/overrides.json'))
ov['styleable']=SY
ov['layout']={'settings_search_action':'<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"\n    android:layout_width="wrap_content" android:layout_height="match_parent">\n    <ImageView android:id="@+id/settings_search_icon" android:layout_width="wrap_content" android:layout_height="wrap_content" android:src="@drawable/icon_dufault_base"/>\n</LinearLayout>'}
json.dump(ov,open('target/resgen/overrides.json','w'),ensure_ascii=False)
import sys; sys.path.insert(0,os.path.dirname(os.path.abspath(__file__))); from zh import zh
U=json.load(open('target/resgen/ruses.json')); AR=json.load(open('target/resgen/arr.json'))
FILES={'IPTFILES','SYSFILES','INSTALLFILES','SKINRES','BDSKT','PADSKT','copycustom','rubbish','fl_selector','tag_props','keymapnames','simple_keymapnames'}
SPEC={
 'ap':['wifi|2','cmnet|0','cmwap|1','3gnet|24','3gwap|25','ctnet|26','ctwap|27','uninet|8','uniwap|9'],
 'layout_set_update_map':['qwerty','qwerty'],
 'locale_to_display_name_map':['zh_CN','中文','en_US','English'],
 'locale_to_keyboard_layout_set_map':['zh_CN','qwerty','en_US','qwerty'],
 'WheelLngShorthand':['zh','en','jp','kor','fra','spa','th','ara','ru','pt'],
 'ZhLangShorthand':['中文','英语','日语','韩语','法语','西班牙语','泰语','阿拉伯语','俄语','葡萄牙语'],
 'ocr_support_lang':['中文','英语','日语','韩语','法语','西班牙语','俄语','葡萄牙语'],
 'monthOfAlmanac':['正月','二月','三月','四月','五月','六月','七月','八月','九月','十月','冬月','腊月'],
 'daysOfAlmanac':['初'+c for c in '一二三四五六七八九十']+['十'+c for c in '一二三四五六七八九']+['二十']+['廿'+c for c in '一二三四五六七八九']+['三十'],
 'common_punctuation_list':['，','。','？','！','、','：','；','……'],
 'BDchar':['，','。','？','！','、','：','；','“','”','（','）','……'],
 'FHchar':[',','.','?','!','@','#','%','&','*','(',')','-'],
 'MARKS':['小','大','细','粗','慢','快','少','多','低','高'],
 'keymapheight':['低','中','高'],
 'hwRecMode':['单字','叠写','行写'],
 'hwRecType':['单字','叠写','行写'],
 'ARRAY_WB_MODE':['五笔86','五笔98','五笔拼音'],
 'dataclear_item_titles':['清除输入记录','清除剪贴板','清除语音缓存','清除皮肤缓存'],
 'dataclear_item_descs':['删除输入法记住的词语','删除剪贴板中保存的内容','删除语音识别留下的缓存','删除下载皮肤留下的缓存'],
 'IMEOPT':['设置','皮肤','表情','剪贴板','手写','语音','键盘高度','退出'],
 'array_noti_soft_saving':['可节省%1$s流量','可节省%1$s时间'],
 'front_list_previous_time_list':['今天','昨天','前天','更早'],
 'networksyn':['仅在WLAN下同步','总是同步','从不同步','手动同步','提示'],
}
arrays={}
for n in U['array']:
    c=max(AR['count'].get(n,0),16)
    if n in SPEC: items=SPEC[n]; 
    elif 'url' in n.lower() or 'uri' in n.lower() or n=='noti_center': items=[f'http://127.0.0.1/{n.lower()}/{i}' for i in range(c)]
    elif n=='EXTS': items=[f'.x{i}' for i in range(c)]
    elif n in FILES: items=[f'{n.lower()}_{i}' for i in range(c)]
    elif n=='meeting_all_star_color':
        arrays[n]={'kind':'integer','items':[-12814593,-1686720,-16728876,-26624,-6543440,-16738680,-1499549,-10453621]}; continue
    else: items=[f'{zh(n)}{i+1}' for i in range(c)]
    if len(items)<AR['count'].get(n,0): items=items+[items[-1]]*(AR['count'][n]-len(items))
    arrays[n]={'kind':'string','items':items}
    if n+'_values' in ''.join(xml.values()): arrays[n+'_values']={'kind':'string','items':[str(i) for i in range(len(items))]}
ov=json.load(open('target/resgen/overrides.json')); ov['array']=arrays
json.dump(ov,open('target/resgen/overrides.json','w'),ensure_ascii=False)
DLG={'parent':'@android:style/Theme.Material.Light.Dialog','items':{'android:windowNoTitle':'true','android:windowBackground':'@android:color/transparent'}}
ANIMST=lambda i,o:{'parent':'','items':{'android:windowEnterAnimation':'@anim/'+i,'android:windowExitAnimation':'@anim/'+o}}
styles={'AlertDialog':{'parent':'@android:style/Theme.Material.Light.Dialog.Alert','items':{}},
 'NoteBaseDialog':DLG,'dimDialog':{'parent':'@android:style/Theme.Material.Light.Dialog','items':{'android:windowNoTitle':'true','android:backgroundDimEnabled':'true'}},
 'gameCorpusDialog':DLG,'menudialog':DLG,'skin_style_dialog':DLG,'style_dialog':DLG,
 'verInfoTheme':{'parent':'@android:style/Theme.Material.Light.Dialog.Alert','items':{}},
 'Transparent':{'parent':'@android:style/Theme.Translucent.NoTitleBar','items':{}},
 'TitleBar':{'parent':'@android:style/Widget.Material.Light.ActionBar','items':{}},
 'ar_bottom_popup_anim':ANIMST('fade_in','fade_out'),'popupwindow_anim_style':ANIMST('fade_in','fade_out')}
ov=json.load(open('target/resgen/overrides.json')); ov['style']=styles
json.dump(ov,open('target/resgen/overrides.json','w'),ensure_ascii=False)
