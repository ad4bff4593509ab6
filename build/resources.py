#!/usr/bin/env python3
# Build step run by the pom in generate-sources: takes classes.jar out of the AARs, pins the ids
# that the first commit's R files give to the resources src/main/res defines, runs aapt (R.java
# and the resource package), and tells Robolectric where they are.
import glob, os, re, subprocess, sys

framework = sys.argv[1]
out_dir = sys.argv[2] if len(sys.argv) > 2 else 'target'
os.makedirs(out_dir + '/classes', exist_ok=True)
for aar in glob.glob(out_dir + '/aar/*.aar'):
	name = os.path.basename(aar).rsplit('-', 1)[0]
	out = out_dir + '/aar/' + name
	if not os.path.exists(out + '/classes.jar'):
		os.makedirs(out, exist_ok=True)
		subprocess.run(['jar', 'xf', os.path.abspath(aar), 'classes.jar'], cwd=out, check=True)
		if name != 'monitor':
			subprocess.run(['jar', 'xf', os.path.abspath(out + '/classes.jar')], cwd=out_dir + '/classes', check=True)

given = {}
for f in glob.glob('src/main/r-table/R*.java'):
	kind = None
	for line in open(f, encoding='utf-8'):
		m = re.search(r'class (\w+)', line)
		if m:
			kind = m.group(1)
		m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
		if m and kind != 'styleable':
			given[(kind, m.group(1))] = int(m.group(2), 0)

defined = set()
values_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
	'bool': 'bool', 'integer': 'integer', 'array': 'array', 'string-array': 'array', 'integer-array': 'array'}
for path in glob.glob('src/main/res/*/*'):
	folder = os.path.basename(os.path.dirname(path)).split('-')[0]
	base = os.path.basename(path).split('.')[0]
	if folder != 'values':
		defined.add((folder, base))
	if path.endswith('.xml'):
		text = open(path, encoding='utf-8').read()
		defined.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
		if folder == 'values':
			for tag, attrs in re.findall(r'<(\w[\w-]*)(\s[^>]*)>', text):
				attr = dict(re.findall(r'(\w+)="([^"]*)"', attrs))
				kind = values_tags.get(tag) or (attr.get('type') if tag == 'item' else None)
				if kind and 'name' in attr:
					defined.add((kind, attr['name'].replace('.', '_')))
java = ''.join(open(f, encoding='utf-8', errors='ignore').read() for f in
	glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True))
defined.update(('id', n) for n in re.findall(r'R\.id\.(\w+)', java))

names = {}
for path in glob.glob('src/main/res/values/*.xml'):
	for name in re.findall(r'name="([\w.]+)"', open(path, encoding='utf-8').read()):
		names[name.replace('.', '_')] = name
os.makedirs(out_dir + '/pins/values', exist_ok=True)
with open(out_dir + '/pins/values/public.xml', 'w', encoding='utf-8') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for (kind, name), rid in sorted(given.items(), key=lambda e: e[1]):
		if (kind, name) in defined:
			out.write('\t<public type="%s" name="%s" id="0x%08x" />\n' % (kind, names.get(name, name), rid))
			if kind == 'id':
				out.write('\t<item type="id" name="%s" />\n' % name)
	out.write('</resources>\n')

os.makedirs(out_dir + '/generated-sources/r', exist_ok=True)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
	'-S', 'src/main/res', '-S', out_dir + '/pins', '-I', framework, '-J', out_dir + '/generated-sources/r',
	'-F', out_dir + '/resources.ap_'], check=True)

os.makedirs(out_dir + '/test-classes/com/android/tools', exist_ok=True)
with open(out_dir + '/test-classes/com/android/tools/test_config.properties', 'w') as out:
	here = os.getcwd()
	out.write('android_resource_apk=%s/resources.ap_\n' % os.path.abspath(out_dir))
	out.write('android_merged_manifest=%s/src/main/AndroidManifest.xml\n' % here)
	out.write('android_custom_package=com.renlera.yinwan\n')
