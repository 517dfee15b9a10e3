#!/usr/bin/env python3
"""Unpacks the library AARs that Maven copied to target/aars and runs Debian's aapt (v1).

Library classes go to target/classes (test-only AARs to target/test-classes); their res/ folders
are rewritten into a form aapt v1 reads; aapt writes R.java for the app and every library package
with resources, and the resource apk that Robolectric loads through test_config.properties.
"""
import glob, os, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
X = os.path.join(T, "aar-x")
GEN = os.path.join(T, "generated-sources", "r")
APK = os.path.join(T, "resources.ap_")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_ONLY = ("monitor-", "espresso-")


def unzip_jar(jar, out):
    with zipfile.ZipFile(jar) as z:
        z.extractall(out, [n for n in z.namelist() if not n.startswith("META-INF/MANIFEST")])


def rewrite_values(path, macros):
    with open(path, encoding="utf-8") as f:
        s = f.read()
    s = re.sub(r'<macro name="[^"]*">[^<]*</macro>', "", s)
    s = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], s)
    s = re.sub(r"<id name=(\"[^\"]*\")\s*/>", r'<item type="id" name=\1/>', s)
    s = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', s)
    s = re.sub(r'<dimen name="([^"]*)">([\d.]+%)</dimen>',
               r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
    s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    s = s.replace('="@id/', '="@+id/')
    with open(path, "w", encoding="utf-8") as f:
        f.write(s)


def main():
    shutil.rmtree(X, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    packages, res_dirs = [], []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        d = os.path.join(X, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        out = os.path.join(T, "test-classes" if name.startswith(TEST_ONLY) else "classes")
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
            if os.path.exists(jar):
                unzip_jar(jar, out)
        res = os.path.join(d, "res")
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        for folder in os.listdir(res):
            v = re.search(r"-v(\d+)", folder)
            if v and int(v.group(1)) >= 30:
                shutil.rmtree(os.path.join(res, folder))
        values = glob.glob(os.path.join(res, "values*", "*.xml"))
        macros = {}
        for p in values:
            with open(p, encoding="utf-8") as f:
                macros.update(re.findall(r'<macro name="([^"]*)">([^<]*)</macro>', f.read()))
        for p in values:
            rewrite_values(p, macros)
        for p in glob.glob(os.path.join(res, "*", "*.xml")):
            if p not in values:
                with open(p, encoding="utf-8") as f:
                    s = f.read()
                s = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], s)
                with open(p, "w", encoding="utf-8") as f:
                    f.write(s.replace('="@id/', '="@+id/'))
        with open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
        res_dirs += ["-S", res]

    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
                    "-I", FRAMEWORK, "-S", os.path.join(ROOT, "src", "main", "res"), *res_dirs,
                    "-J", GEN, "--extra-packages", ":".join(packages), "-F", APK], check=True)

    # aapt's javadoc makes each R.java about 2 MB; without it javac is many times faster.
    for p in glob.glob(os.path.join(GEN, "**", "R.java"), recursive=True):
        with open(p, encoding="utf-8") as f:
            s = f.read()
        with open(p, "w", encoding="utf-8") as f:
            f.write(re.sub(r"/\*.*?\*/", "", s, flags=re.S))

    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={APK}\n"
                "android_custom_package=com.pelrorio.facescan.timewarpscanner\n")


main()
