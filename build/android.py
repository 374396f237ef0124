#!/usr/bin/env python3
"""The Android steps of the build: the AARs of target/aars.txt unpacked (classes onto the class
path, res/ made readable for aapt v1 and API 29), resources packaged by aapt, R for the app and
each library, the ViewBinding classes and Robolectric's test_config.properties.
Usage: android.py <target dir> <generated sources dir>"""
import glob, os, re, shutil, subprocess, sys, zipfile

TARGET, GEN = (os.path.abspath(a) for a in sys.argv[1:3])
ROOT = os.getcwd()
APP = "com.app.quick2pay"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
CLASSES = os.path.join(TARGET, "classes")
AAR_RES = os.path.join(TARGET, "aar-res")
LSTAR = 0x01010647  # android:lStar, newer than API 29; core reads it on SDK 31+


def known_android_attrs():
    out = subprocess.run(["aapt", "d", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/(\w+)", out))


def unpack_aars():
    aars = [a for a in open(os.path.join(TARGET, "aars.txt")).read().strip().split(os.pathsep) if a]
    stamp = os.path.join(CLASSES, ".aars")
    fresh = not os.path.exists(stamp)
    shutil.rmtree(AAR_RES, ignore_errors=True)
    packages, res_dirs = set(), []
    for i, aar in enumerate(aars):
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            if fresh:
                for jar in [n for n in names if n == "classes.jar" or re.match(r"libs/.*\.jar$", n)]:
                    jar_path = z.extract(jar, os.path.join(TARGET, "aar-jars", str(i)))
                    with zipfile.ZipFile(jar_path) as j:
                        for n in j.namelist():
                            if not n.startswith("META-INF") and n.endswith(".class") and "module-info" not in n:
                                j.extract(n, CLASSES)
            package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
            packages.add(package)
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if res:
                d = os.path.join(AAR_RES, "%02d-%s" % (i, os.path.basename(aar)[:-4]))
                for n in res:
                    folder = n.split("/")[1]
                    v = re.search(r"-v(\d+)$", folder)
                    if v and int(v.group(1)) >= 30:
                        continue
                    z.extract(n, d)
                res_dirs.append(os.path.join(d, "res"))
    os.makedirs(CLASSES, exist_ok=True)
    open(stamp, "w").close()
    return packages - {APP}, res_dirs


def rewrite_resources(res_dirs, attrs):
    # what aapt v1 with the API 29 framework cannot read
    files = [f for d in res_dirs for f in glob.glob(d + "/*/*.xml")]
    macros = {}
    for f in files:
        if "/values" in f:
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
                macros[name] = value.strip()

    def expand(m):
        value = macros[m.group(1)]
        return re.sub(r"@macro/([\w.]+)", expand, value)

    def styleable_attr(m):
        name = m.group(1)
        return "" if name not in attrs else '<attr name="android:%s"/>' % name

    for f in files:
        text = open(f, encoding="utf-8").read()
        new = re.sub(r"@macro/([\w.]+)", expand, text)
        if "/values" in f:
            new = re.sub(r"<macro [^>]*>[^<]*</macro>", "", new)
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', new)
            new = re.sub(r'<attr [^>]*?name="android:(\w+)"[^>]*?/>', styleable_attr, new)
        else:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def write_r(packages):
    path = os.path.join(GEN, APP.replace(".", "/"), "R.java")
    r = open(path).read().replace("public static final class", "public static class")
    # ColorStateListItem gets android:lStar back, in id order, and the index fields move with it.
    m = re.search(r"public static final int\[\] ColorStateListItem = \{([^}]*)\};", r)
    ids = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", m.group(1))]
    at = sum(1 for x in ids if x < LSTAR)
    ids.insert(at, LSTAR)
    r = r.replace(m.group(0), "public static final int[] ColorStateListItem = {%s};" % ",".join(hex(x) for x in ids))

    def shift(f):
        n = int(f.group(2))
        return "%s%d;" % (f.group(1), n + 1 if n >= at else n)
    r = re.sub(r"(public static final int ColorStateListItem_\w+ ?= ?)(\d+);", shift, r)
    r = r.replace("public static class styleable {", "public static class styleable {\n  public static final int ColorStateListItem_android_lStar=%d;" % at, 1)
    open(path, "w").write(r)
    inner = re.findall(r"public static class (\w+) \{", r)
    for p in packages:
        d = os.path.join(GEN, p.replace(".", "/"))
        os.makedirs(d, exist_ok=True)
        body = "".join("  public static final class %s extends %s.R.%s {}\n" % (c, APP, c) for c in inner)
        open(os.path.join(d, "R.java"), "w").write("package %s;\npublic final class R {\n%s}\n" % (p, body))


def view_type(tag):
    if "." in tag:
        return tag
    if tag == "View":
        return "android.view." + tag
    return "android.widget." + tag


def camel(name):
    return re.sub(r"_(\w)", lambda m: m.group(1).upper(), name)


def write_bindings():
    out = os.path.join(GEN, APP.replace(".", "/"), "databinding")
    os.makedirs(out, exist_ok=True)
    for f in sorted(glob.glob(os.path.join(ROOT, "src/main/res/layout/*.xml"))):
        layout = os.path.basename(f)[:-4]
        cls = camel("_" + layout) + "Binding"
        text = re.sub(r"<!--.*?-->", "", open(f, encoding="utf-8").read(), flags=re.S)
        tags = re.findall(r"<([\w.]+)(\s[^>]*?)?/?>", text)
        root = view_type(tags[0][0])
        fields, inits, seen = [], [], set()
        for tag, attrs in tags:
            m = re.search(r'android:id="@\+?id/(\w+)"', attrs or "")
            if not m or m.group(1) in seen:
                continue
            seen.add(m.group(1))
            name = camel(m.group(1))
            if tag == "include":
                inc = camel("_" + re.search(r'layout="@layout/(\w+)"', attrs).group(1)) + "Binding"
                fields.append("  public final %s %s;\n" % (inc, name))
                inits.append("    %s = %s.bind(rootView.findViewById(R.id.%s));\n" % (name, inc, m.group(1)))
            else:
                fields.append("  public final %s %s;\n" % (view_type(tag), name))
                inits.append("    %s = rootView.findViewById(R.id.%s);\n" % (name, m.group(1)))
        open(os.path.join(out, cls + ".java"), "w").write(
            "package %s.databinding;\n\nimport android.view.*;\nimport %s.R;\n\n"
            "public final class %s implements androidx.viewbinding.ViewBinding {\n"
            "  private final %s rootView;\n%s\n"
            "  private %s(%s rootView) {\n    this.rootView = rootView;\n%s  }\n\n"
            "  @Override public %s getRoot() { return rootView; }\n\n"
            "  public static %s inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }\n\n"
            "  public static %s inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {\n"
            "    View root = inflater.inflate(R.layout.%s, parent, false);\n"
            "    if (attach) parent.addView(root);\n    return bind(root);\n  }\n\n"
            "  public static %s bind(View view) { return new %s((%s) view); }\n}\n"
            % (APP, APP, cls, root, "".join(fields), cls, root, "".join(inits), root, cls, cls, layout, cls, cls, root))


def main():
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    packages, res_dirs = unpack_aars()
    rewrite_resources(res_dirs, known_android_attrs())
    assets = os.path.join(TARGET, "assets")
    os.makedirs(assets, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-S", os.path.join(ROOT, "src/main/res")]
    for d in res_dirs:
        cmd += ["-S", d]
    subprocess.run(cmd + ["-A", assets, "-F", os.path.join(TARGET, "resources.ap_"), "-J", GEN], check=True)
    write_r(packages)
    write_bindings()
    config = os.path.join(TARGET, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, "test_config.properties"), "w").write(
        "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n"
        % (MANIFEST, os.path.join(TARGET, "resources.ap_"), assets, APP))


main()
