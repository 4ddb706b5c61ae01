#!/usr/bin/env python3
"""Android part of the Maven build, run in generate-sources.

Unpacks the AAR dependencies (classes into target/classes, androidx.test's monitor into
target/test-libs), rewrites their res/ so that Debian's aapt v1 (framework-res API 29) accepts it,
runs aapt to make R and the resources APK that Robolectric reads, compiles the libraries' R
classes with javac, and writes Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = sys.argv[1]
T = os.path.abspath("target")
AARS, WORK = f"{T}/aars", f"{T}/aar"
CLASSES, TEST_LIBS = f"{T}/classes", f"{T}/test-libs"
GEN_R, R_ALL, ASSETS = f"{T}/generated-sources/r", f"{T}/r-all", f"{T}/assets"


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x[0-9a-f]+ android:attr/(\w+)", out))


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def rewrite_values(text, macros, known, extra_attrs):
    text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<id\s+name=", "<item type=\"id\" name=", text)
    text = re.sub(r"<dimen(\s+name=\"[^\"]+\")>([^<]*%)</dimen>",
                  r'<item type="dimen" format="fraction"\1>\2</item>', text)

    def styleable(m):
        seen, parts = set(), []
        for attr in re.findall(r"<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>", m.group(2), flags=re.S):
            name = re.search(r'name="([^"]+)"', attr).group(1)
            if name in seen:
                continue
            seen.add(name)
            if name.startswith("android:"):
                attr = re.sub(r'\s+format="[^"]*"', "", attr)
                if name[8:] not in known:
                    extra_attrs.add(name[8:])
                    attr = attr.replace(f'"{name}"', f'"android_{name[8:]}"')
            parts.append(attr)
        return m.group(1) + "\n".join(parts) + "</declare-styleable>"
    text = re.sub(r"(<declare-styleable\b[^>]*>)(.*?)</declare-styleable>", styleable, text, flags=re.S)
    text = re.sub(r"<item\s+name=\"android:(\w+)\"[^>]*>[^<]*</item>",
                  lambda m: m.group(0) if m.group(1) in known else "", text)
    return text


def rewrite_file(path, macros, known, extra_attrs, is_values):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    for name, value in macros.items():
        text = text.replace(f"@macro/{name}", value)
    if is_values:
        text = rewrite_values(text, macros, known, extra_attrs)
    else:
        text = text.replace('"@id/', '"@+id/')
        text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"", lambda m: m.group(0) if m.group(1) in known else "", text)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def prepare_res(src, dest, known, extra_attrs):
    for folder in os.listdir(src):
        if api_level(folder) > 29:
            continue
        shutil.copytree(os.path.join(src, folder), os.path.join(dest, folder))
    macros = {}
    for path in glob.glob(f"{dest}/values*/*.xml"):
        with open(path, encoding="utf-8") as f:
            macros.update(re.findall(r"<macro\s+name=\"([^\"]+)\">([^<]*)</macro>", f.read()))
    for path in glob.glob(f"{dest}/*/*.xml"):
        folder = os.path.basename(os.path.dirname(path))
        rewrite_file(path, macros, known, extra_attrs, folder.startswith("values"))


def unpack(aar, known, extra_attrs):
    name = os.path.basename(aar)[:-4]
    out = f"{WORK}/{name}"
    if not os.path.exists(f"{out}/.done"):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(f"{out}/raw")
        if os.path.isdir(f"{out}/raw/res"):
            os.makedirs(f"{out}/res")
            prepare_res(f"{out}/raw/res", f"{out}/res", known, extra_attrs)
        with open(f"{out}/extra-attrs", "w") as f:
            f.write("\n".join(sorted(extra_attrs)))
        open(f"{out}/.done", "w").close()
    else:
        with open(f"{out}/extra-attrs") as f:
            extra_attrs.update(filter(None, f.read().split("\n")))
    target = TEST_LIBS if name.startswith(("monitor-", "espresso-")) else CLASSES
    jars = [f"{out}/raw/classes.jar"] + glob.glob(f"{out}/raw/libs/*.jar")
    reads_own_r = False
    with open(f"{out}/raw/AndroidManifest.xml", encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    for jar in filter(os.path.exists, jars):
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if entry.endswith(".class") and not entry.startswith("META-INF"):
                    data = z.read(entry)
                    reads_own_r = reads_own_r or (package.replace(".", "/") + "/R$").encode() in data
                    path = os.path.join(target, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, "wb") as f:
                        f.write(data)
    res = f"{out}/res" if os.path.isdir(f"{out}/res") else None
    return package, reads_own_r, res


def main():
    known = framework_attrs()
    extra_attrs, packages, res_dirs = set(), [], []
    for aar in sorted(glob.glob(f"{AARS}/*.aar")):
        package, reads_own_r, res = unpack(aar, known, extra_attrs)
        if reads_own_r and package not in packages and package != "com.norberia.ytdl":
            packages.append(package)
        if res:
            res_dirs.append(res)
    attrs_dir = f"{T}/extra-attrs-res/values"
    os.makedirs(attrs_dir, exist_ok=True)
    with open(f"{attrs_dir}/attrs.xml", "w") as f:
        f.write("<resources>\n" + "".join(f'  <attr name="android_{a}" format="float"/>\n'
                                         for a in sorted(extra_attrs)) + "</resources>\n")
    os.makedirs(ASSETS, exist_ok=True)
    shutil.copy("stubs/bridge/ytbridge.py", f"{ASSETS}/ytbridge.py")
    if os.path.isdir("src/main/assets"):
        shutil.copytree("src/main/assets", ASSETS, dirs_exist_ok=True)
    shutil.rmtree(R_ALL, ignore_errors=True)
    os.makedirs(R_ALL)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for res in res_dirs + [os.path.dirname(attrs_dir)]:
        cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(packages), "-J", R_ALL,
            "-F", f"{T}/resources.ap_", "-A", ASSETS]
    subprocess.run(cmd, check=True)
    app_r = "com/norberia/ytdl/R.java"
    os.makedirs(f"{GEN_R}/com/norberia/ytdl", exist_ok=True)
    shutil.copy(f"{R_ALL}/{app_r}", f"{GEN_R}/{app_r}")
    library_r = [p for p in glob.glob(f"{R_ALL}/**/R.java", recursive=True) if not p.endswith(app_r)]
    subprocess.run(["javac", "--release", "17", "-nowarn", "-d", CLASSES] + library_r, check=True)
    config = f"{T}/test-classes/com/android/tools"
    os.makedirs(config, exist_ok=True)
    with open(f"{config}/test_config.properties", "w") as f:
        f.write(f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
                f"android_resource_apk={T}/resources.ap_\n"
                "android_custom_package=com.norberia.ytdl\n")


if __name__ == "__main__":
    main()
