import re,json
s=open('src/main/java/com/baidu/input/pub/PreferenceKeysInitializer.java').read()
m={int(a):b for a,b in re.findall(r'put\((\d+),\s*resources\.getString\(R\.string\.(\w+)\)',s)}
json.dump(m,open('target/resgen/pkeys.json','w'))
