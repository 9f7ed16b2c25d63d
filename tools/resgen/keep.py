# Values the generated placeholders cannot guess, which a job reads at run time: kept over each run.
import os, re, shutil
RES = 'src/main/res'
# array name -> {index: item}; and arrays that need at least this many items
ITEMS = {'SYSFILES': {0: 'inputcore_20180408'}, 'IPTFILES': {24: 'iptwt_20151202.bin'}, 'EXTS': {1: '.bds', 2: '.ini', 3: '.ini', 4: '.png', 10: '.css', 11: '.bdt'},
         'SKINRES': dict(enumerate((['skin/', 'port/', 'land/'] * 6)[:16])),
         'BDSKT': {i: 'bdskt_%d' % i for i in range(51)},
         'infos': {66: '登录', 67: '未登录'}}
MIN_COUNT = {'emoji_category_level_two_sym': 17, 'fl_selector': 24, 'material_text_word': 58, 'BDSKT': 51}
# arrays read whole, whose items are exactly these: the AR manager's two pages' tabs; the kept
# settings lists' entries and the values the keyboard parses (offline voice scene: option 2481 on
# for 1; cloud input: ImePref.key43Level, 0 off .. 3 fast networks only); added when missing
ARRAYS = {'ar_emoji_manager_tab': ['AR表情', 'AR素材'],
          'offline_voice_scene': ['仅在无网络时', '无网络或移动网络时'], 'offline_voice_scene_values': ['0', '1'],
          'cloud_input_mode': ['关闭', '智能', '总是开启', '仅高速网络'], 'cloud_input_mode_values': ['0', '1', '2', '3']}
# string name -> value, where a job needs its length or layout, the mark ($) the code replaces, or a
# word the user must read (the logo menu's one-hand / two-hand toggle)
STRINGS = {'guide_agreement_licence': '勾选即表示同意用户体验计划协议和隐私保护政策',
           'meeting_toobar_hasselected': '删除($)', 'meeting_del_record_summary': '删除选中的$条笔记？',
           'menu_icon_name_single': '单手', 'menu_icon_name_double': '双手'}
# dimen name -> value, where a job needs the size (the OCR mask's bars hold its buttons, the search
# panel's cards show their pages)
DIMENS = {'ocr_tool_bar': '48dp', 'ocr_bottom_bar': '64dp', 'card_content_height': '160dp'}
# files in tools/resgen/keep/<folder>/ replace the generated resource of the same name
keep = os.path.join(os.path.dirname(__file__), 'keep')
for folder in os.listdir(keep):
    for f in os.listdir(os.path.join(keep, folder)):
        name = f.split('.')[0]
        for old in os.listdir(os.path.join(RES, folder)):
            if old.split('.')[0] == name:
                os.remove(os.path.join(RES, folder, old))
        shutil.copy(os.path.join(keep, folder, f), os.path.join(RES, folder, f))
p = os.path.join(RES, 'values', 'arrays.xml')
s = open(p, encoding='utf-8').read()
def fix(m):
    name, body = m.group(1), m.group(2)
    items = list(ARRAYS.get(name) or re.findall(r'<item>(.*?)</item>', body))
    while len(items) < MIN_COUNT.get(name, 0):
        items.append('%s%d' % (re.sub(r'\d+$', '', items[-1]), len(items) + 1))
    for i, v in ITEMS.get(name, {}).items():
        items[i] = v
    return '<string-array name="%s">\n%s\n    </string-array>' % (
        name, '\n'.join('        <item>%s</item>' % v for v in items))
s = re.sub(r'<string-array name="(\w+)">\n(.*?)\n    </string-array>', fix, s, flags=re.S)
for name in ARRAYS:
    if '<string-array name="%s">' % name not in s:
        s = s.replace('</resources>', '    <string-array name="%s">\n    </string-array>\n</resources>' % name)
s = re.sub(r'<string-array name="(\w+)">\n()    </string-array>', fix, s)
open(p, 'w', encoding='utf-8').write(s)
p = os.path.join(RES, 'values', 'strings.xml')
s = open(p, encoding='utf-8').read()
for name, v in STRINGS.items():
    s = re.sub(r'<string name="%s">.*?</string>' % name, lambda m: '<string name="%s">%s</string>' % (name, v), s)
open(p, 'w', encoding='utf-8').write(s)
p = os.path.join(RES, 'values', 'dimens.xml')
s = open(p, encoding='utf-8').read()
for name, v in DIMENS.items():
    s = re.sub(r'<dimen name="%s">.*?</dimen>' % name, '<dimen name="%s">%s</dimen>' % (name, v), s)
open(p, 'w', encoding='utf-8').write(s)
