#!/usr/bin/env python3
"""Build steps that Maven has no plugin for, run in generate-sources (see pom.xml).

1. Shades the kotlinx.android.synthetic compiler plugin (build/synthetic) once.
2. Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes.jar and
   libs/*.jar go into target/classes (androidx.test ones into target/test-classes).
3. Compiles each AAR's res and src/main/res with aapt2 and links them against Debian's
   framework-res.apk into target/resources.ap_, writing R.java for the app and every library
   package that has resources, with the ids in build/stable-ids.txt pinned.
4. Writes the Robolectric test config that points at the manifest and the linked resources.
5. Copies src/main/java and stubs/ (less stubs/server, stubs/host and stubs/data) into
   target/app-sources, less the files in build/not-compiled.txt.
"""
import os
import re
import shutil
import subprocess
import sys
import struct
import zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(base, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def run(*cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))


def shade_synthetic_plugin():
    jar = os.path.join(base, "build/synthetic/target/synthetic-plugin.jar")
    if not os.path.exists(jar):
        run("mvn", "-q", "-f", os.path.join(base, "build/synthetic/pom.xml"), "package")


# Libraries served only with classes built against the old support library; their class names are
# rewritten to AndroidX as the Android build's jetifier would.
JETIFY = ("com.wefika.", "io.github.scwang90.")
JETIFIED = [
    ("android/support/annotation/", "androidx/annotation/"),
    ("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
    ("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
    ("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
    ("android/support/v4/content/", "androidx/core/content/"),
    ("android/support/v4/text/", "androidx/core/text/"),
    ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
    ("android/support/v4/view/", "androidx/core/view/"),
    ("android/support/v4/widget/ExploreByTouchHelper", "androidx/customview/widget/ExploreByTouchHelper"),
    ("android/support/v4/widget/", "androidx/core/widget/"),
    ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    """Rewrites the support-library names in a class file's constant pool."""
    count = struct.unpack(">H", data[8:10])[0]
    out, pos, index = [data[:10]], 10, 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in JETIFIED:
                text = text.replace(old.encode(), new.encode())
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            pos += 3 + length
        else:
            out.append(data[pos:pos + 1 + SIZES[tag]])
            pos += 1 + SIZES[tag]
        index += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b"".join(out)


def unpack_aars():
    """Returns (name, unpacked dir) for each AAR."""
    aars = []
    source = os.path.join(target, "aars")
    for name in sorted(os.listdir(source)):
        if not name.endswith(".aar"):
            continue
        out = os.path.join(target, "aar-unpacked", name[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(source, name)) as z:
                z.extractall(out)
        classes = os.path.join(target, "test-classes" if name.startswith("androidx.test") else "classes")
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    # Kotlin finds top-level functions through the *.kotlin_module files; the
                    # androidx.test one is written by a Kotlin newer than ours and isn't needed.
                    entries = [n for n in z.namelist() if not n.startswith("META-INF/")
                               or n.endswith(".kotlin_module") and not name.startswith("androidx.test")]
                    if not name.startswith(JETIFY):
                        z.extractall(classes, entries)
                        continue
                    for entry in entries:
                        if entry.endswith("/"):
                            continue
                        dest = os.path.join(classes, entry)
                        os.makedirs(os.path.dirname(dest), exist_ok=True)
                        data = z.read(entry)
                        with open(dest, "wb") as f:
                            f.write(jetify(data) if entry.endswith(".class") else data)
        aars.append((name[:-4], out))
    return aars


def link_resources(aars):
    compiled = os.path.join(target, "res-compiled")
    os.makedirs(compiled, exist_ok=True)
    zips, packages = [], []
    for name, out in aars:
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            z = os.path.join(compiled, name + ".zip")
            if not os.path.exists(z):
                run("aapt2", "compile", "--dir", res, "-o", z)
            zips.append(z)
        r_txt = os.path.join(out, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    app_zip = os.path.join(compiled, "app.zip")
    run("aapt2", "compile", "--dir", os.path.join(base, "src/main/res"), "-o", app_zip)
    manifest = os.path.join(base, "src/main/AndroidManifest.xml")
    target_sdk = re.search(r'targetSdkVersion="(\d+)"', open(manifest, encoding="utf-8").read()).group(1)
    java = os.path.join(target, "generated-sources/r")
    shutil.rmtree(java, ignore_errors=True)
    os.makedirs(java)
    cmd = ["aapt2", "link", "-o", os.path.join(target, "resources.ap_"), "-I", FRAMEWORK,
           "--manifest", manifest, "--auto-add-overlay", "--java", java,
           "--extra-packages", ":".join(sorted(set(packages))),
           "--stable-ids", os.path.join(base, "build/stable-ids.txt"),
           "--min-sdk-version", "21", "--target-sdk-version", target_sdk]
    for z in zips + [app_zip]:
        cmd += ["-R", z]
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    run(*cmd)
    config = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_custom_package=com.norsalor.camera\n")


def copy_sources():
    listed = sys.argv[3] if len(sys.argv) > 3 else os.path.join(base, "build/not-compiled.txt")
    left_out = set()
    for line in open(listed, encoding="utf-8"):
        line = line.split("#", 1)[0].strip()
        if line:
            left_out.add(line)
    out = os.path.join(target, "app-sources")
    shutil.rmtree(out, ignore_errors=True)
    for root in ("src/main/java", "stubs"):
        top = os.path.join(base, root)
        for folder, dirs, files in os.walk(top):
            if root == "stubs" and folder == top:
                # The API server stand-in, its sample data and the host stand-ins run beside the
                # app, in the tests and the start command.
                dirs[:] = [d for d in dirs if d not in ("server", "host", "data")]
            for f in files:
                path = os.path.relpath(os.path.join(folder, f), top)
                if root == "src/main/java" and path in left_out:
                    continue
                if not f.endswith((".kt", ".java")):
                    continue
                dest = os.path.join(out, path)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copyfile(os.path.join(folder, f), dest)


shade_synthetic_plugin()
link_resources(unpack_aars())
copy_sources()
