#!/usr/bin/env python3
"""The Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks each library of target/aars (AARs: classes.jar and libs/*.jar; plain jars) into
   target/classes, keeping META-INF/*.kotlin_module so Kotlin sees their extension functions.
2. Copies each AAR's res folder.
3. Keeps the ids of the app's resources those of the first commit's R.java (aapt2 --stable-ids).
4. Writes the manifest Robolectric runs the app with: the app's, with Firebase's calls home off.
5. Runs Debian's aapt2: the resource table (target/resources.ap_) and the libraries' R classes; the
   app's own R class generated there is dropped, src/main/java/.../R.java stays the app's R.
6. Writes com/android/tools/test_config.properties for Robolectric.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
AARS = os.path.join(TARGET, 'aars')
AAR_RES = os.path.join(TARGET, 'aar-res')
COMPILED = os.path.join(TARGET, 'aapt2')
STABLE_IDS = os.path.join(TARGET, 'stable-ids.txt')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
CLASSES = os.path.join(TARGET, 'classes')
TEST_CLASSES = os.path.join(TARGET, 'test-classes')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(BASE, 'src', 'main', 'res')
APP_R = os.path.join(BASE, 'src', 'main', 'java', 'com', 'valnefen', 'mysasymobile', 'R.java')
APP_PACKAGE = 'com.valnefen.mysasymobile'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
RESOURCES_APK = os.path.join(TARGET, 'resources.ap_')
TEST_MANIFEST = os.path.join(TARGET, 'AndroidManifest-robolectric.xml')


def unpack_jar(data_or_path):
    with zipfile.ZipFile(data_or_path) as jar:
        for name in jar.namelist():
            if name.endswith('/') or name == 'META-INF/MANIFEST.MF' or name.startswith('META-INF/versions/'):
                continue
            if name.startswith('META-INF/') and not name.endswith('.kotlin_module') \
                    and not name.startswith('META-INF/services/'):
                continue
            path = os.path.join(CLASSES, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as out:
                out.write(jar.read(name))


def unpack_libraries():
    packages = []
    res_dirs = []
    for file in sorted(os.listdir(AARS)):
        path = os.path.join(AARS, file)
        if file.endswith('.jar'):
            unpack_jar(path)
            continue
        if not file.endswith('.aar'):
            continue
        name = file[:-4]
        with zipfile.ZipFile(path) as aar:
            names = aar.namelist()
            for inner in names:
                if inner == 'classes.jar' or (inner.startswith('libs/') and inner.endswith('.jar')):
                    unpack_jar(aar.open(inner))
            manifest = aar.read('AndroidManifest.xml').decode('utf-8')
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            r_txt = aar.read('R.txt').decode('utf-8').strip() if 'R.txt' in names else ''
            if r_txt and package not in packages:
                packages.append(package)
            res_names = [n for n in names if n.startswith('res/') and not n.endswith('/')]
            if res_names:
                out = os.path.join(AAR_RES, name)
                for inner in res_names:
                    dest = os.path.join(out, inner[len('res/'):])
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    with open(dest, 'wb') as f:
                        f.write(aar.read(inner))
                res_dirs.append(out)
    return packages, res_dirs


def first_commit_ids():
    """type -> name -> id, from the app's R.java."""
    ids = {}
    kind = None
    with open(APP_R, encoding='utf-8') as f:
        for line in f:
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.match(r'\s*public static int (\w+) = (\d+);', line)
            if m and kind != 'styleable':
                ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))
    return ids


VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'integer': 'integer',
              'bool': 'bool', 'plurals': 'plurals'}


def app_resources():
    """(type, name as in R, name as in res) of every resource the app's res defines, ids from layouts
    included."""
    found = set()
    for folder in os.listdir(APP_RES):
        kind = folder.split('-')[0]
        for file in os.listdir(os.path.join(APP_RES, folder)):
            path = os.path.join(APP_RES, folder, file)
            text = open(path, encoding='utf-8', errors='replace').read() if file.endswith('.xml') else ''
            if kind == 'values':
                for tag, name in re.findall(r'<([\w-]+)\s+name="([^"]+)"', text):
                    if tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[tag], name.replace('.', '_'), name))
                for item_type, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                    found.add((item_type, name, name))
                for name in re.findall(r'<item\s+name="([^"]+)"\s+type="id"', text):
                    found.add(('id', name, name))
            else:
                found.add((kind, file.split('.')[0], file.split('.')[0]))
            for name in re.findall(r'@\+id/(\w+)', text):
                found.add(('id', name, name))
    return found


def write_stable_ids():
    """aapt2's --stable-ids file: each resource the app's res defines keeps its R.java id."""
    ids = first_commit_ids()
    lines = []
    for kind, name, res_name in sorted(app_resources()):
        value = ids.get(kind, {}).get(name)
        if value is not None:
            lines.append(f'{APP_PACKAGE}:{kind}/{res_name} = 0x{value:08x}')
    with open(STABLE_IDS, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


def aapt2(*args):
    result = subprocess.run(['aapt2', *args], capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)


def main():
    for folder in (AAR_RES, COMPILED, GEN):
        shutil.rmtree(folder, ignore_errors=True)
    os.makedirs(GEN, exist_ok=True)
    os.makedirs(COMPILED, exist_ok=True)
    packages, res_dirs = unpack_libraries()
    write_stable_ids()
    libraries = []
    for res in res_dirs:
        libraries.append(os.path.join(COMPILED, os.path.basename(res) + '.zip'))
        aapt2('compile', '--dir', res, '-o', libraries[-1])
    # Robolectric's manifest: the app's, with Firebase's own calls home switched off, so that tests
    # and host runs reach no server but the local stand-in
    with open(MANIFEST, encoding='utf-8') as f:
        manifest = f.read()
    switches = ''.join(f'\n        <meta-data android:name="{name}" android:value="false" />' for name in (
        'firebase_data_collection_default_enabled', 'firebase_crashlytics_collection_enabled',
        'firebase_messaging_auto_init_enabled', 'firebase_sessions_enabled'))
    with open(TEST_MANIFEST, 'w', encoding='utf-8') as f:
        f.write(re.sub(r'(<application[^>]*>)', lambda m: m.group(1) + switches, manifest, count=1))

    app = os.path.join(COMPILED, 'app.zip')
    aapt2('compile', '--dir', APP_RES, '-o', app)
    # the libraries are the base, the app's resources an overlay on them
    aapt2('link', '-o', RESOURCES_APK, '-I', FRAMEWORK, '--manifest', TEST_MANIFEST, '--auto-add-overlay',
          '--stable-ids', STABLE_IDS, '--java', GEN, '--extra-packages', ':'.join(packages),
          *libraries, '-R', app)
    os.remove(os.path.join(GEN, *APP_PACKAGE.split('.'), 'R.java'))

    config = os.path.join(TEST_CLASSES, 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w', encoding='utf-8') as f:
        f.write(f'android_merged_manifest={TEST_MANIFEST}\n'
                f'android_resource_apk={RESOURCES_APK}\n'
                f'android_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    main()
