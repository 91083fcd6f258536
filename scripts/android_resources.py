#!/usr/bin/env python3
"""Android parts of the Maven build, run by maven-antrun-plugin.

  android_resources.py main <project dir> <build dir> <framework-res.apk>
      unpacks the AARs that maven-dependency-plugin copied to <build dir>/aar-files, puts the
      classes of their classes.jar and libs/*.jar into <build dir>/classes, and runs Debian's
      aapt (v1) over src/main/res and the AARs' res: it writes the R classes of the app, of the
      other R packages the code imports and of every AAR, and the resource package that
      Robolectric loads (<build dir>/resources.apk).
  android_resources.py test <build dir>
      puts the classes of the test AARs (<build dir>/test-aar-files) into <build dir>/test-classes.
"""
import os, re, shutil, subprocess, sys, zipfile

EXTRA_PACKAGES = ["com.veldetro.myq.veldetro", "com.veldetro.utility", "com.renriza.mobilecorelibrary"]


def unpack_classes(aar_files, classes):
    os.makedirs(classes, exist_ok=True)
    for name in sorted(os.listdir(aar_files)):
        aar = os.path.join(aar_files, name)
        stamp = os.path.join(classes, ".classes-" + name)
        if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar):
            continue
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with z.open(entry) as jar, zipfile.ZipFile(jar) as classes_jar:
                        for member in classes_jar.namelist():
                            # Kotlin finds top-level functions (bundleOf, viewModels, ...)
                            # through META-INF/*.kotlin_module, whose names are unique per library.
                            if not member.startswith("META-INF/") or member.endswith(".kotlin_module"):
                                classes_jar.extract(member, classes)
        open(stamp, "w").close()


def patch_values(values):
    """Writes what aapt v1 refuses in the AARs' values in a form it reads."""
    text = open(values, encoding="utf-8").read()
    # constraintlayout 2.x gives a format to a reference of android:alpha, which aapt v1
    # takes for a second definition ("Attribute android:alpha has already been defined").
    text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
    # <id name="..."/> is newer than aapt v1, which reads <item type="id" name="..."/>.
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    open(values, "w", encoding="utf-8").write(text)


def unpack_aars(aar_files, aars):
    for name in sorted(os.listdir(aar_files)):
        aar = os.path.join(aar_files, name)
        target = os.path.join(aars, name[:-len(".aar")])
        stamp = os.path.join(target, ".unpacked")
        if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar):
            continue
        with zipfile.ZipFile(aar) as z:
            z.extractall(target)
        res = os.path.join(target, "res")
        for folder in os.listdir(res) if os.path.isdir(res) else []:
            if folder.startswith("values"):
                for file in os.listdir(os.path.join(res, folder)):
                    patch_values(os.path.join(res, folder, file))
        open(stamp, "w").close()


def app_res(base, staging):
    """src/main/res as aapt v1 reads it. aapt v1 knows no res/navigation: the navigation graphs go
    in as xml resources (NavInflater reads a graph with Resources.getXml), and R.navigation is added
    to the R classes afterwards. Returns the folder to hand to aapt and the graphs' names."""
    res = os.path.join(base, "src", "main", "res")
    navigation = os.path.join(res, "navigation")
    if not os.path.isdir(navigation):
        return res, []
    shutil.rmtree(staging, ignore_errors=True)
    os.makedirs(os.path.join(staging, "xml"))
    for folder in os.listdir(res):
        if folder == "xml":
            for file in os.listdir(os.path.join(res, folder)):
                os.symlink(os.path.join(res, folder, file), os.path.join(staging, "xml", file))
        elif folder != "navigation":
            os.symlink(os.path.join(res, folder), os.path.join(staging, folder))
    graphs = []
    for file in os.listdir(navigation):
        os.symlink(os.path.join(navigation, file), os.path.join(staging, "xml", file))
        graphs.append(os.path.splitext(file)[0])
    return staging, graphs


def add_navigation_class(gen, graphs):
    """Adds R.navigation, whose ids are those of the graphs in R.xml, to each R class."""
    for folder, _, files in os.walk(gen):
        if "R.java" not in files:
            continue
        path = os.path.join(folder, "R.java")
        text = open(path, encoding="utf-8").read()
        xml = re.search(r"public static final class xml \{(.*?)\}", text, re.S).group(1)
        ids = dict(re.findall(r"public static final int (\w+)=(0x[0-9a-f]+);", xml))
        fields = "".join("        public static final int %s=%s;\n" % (name, ids[name]) for name in graphs)
        navigation = "    public static final class navigation {\n" + fields + "    }\n"
        i = text.rindex("}")
        open(path, "w", encoding="utf-8").write(text[:i] + navigation + text[i:])


def main_resources(base, out, framework):
    aar_files = os.path.join(out, "aar-files")
    aars = os.path.join(out, "aar")
    unpack_aars(aar_files, aars)
    unpack_classes(aar_files, os.path.join(out, "classes"))
    app, graphs = app_res(base, os.path.join(out, "app-res"))
    res = ["-S", app]
    packages = list(EXTRA_PACKAGES)
    for name in sorted(os.listdir(aars)):
        manifest = open(os.path.join(aars, name, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest)
        if package:
            packages.append(package.group(1))
        if os.path.isdir(os.path.join(aars, name, "res")):
            res += ["-S", os.path.join(aars, name, "res")]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        res += ["-A", assets]
    gen = os.path.join(out, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                    "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), *res,
                    "-I", framework, "-J", gen, "-F", os.path.join(out, "resources.apk"),
                    "--extra-packages", ":".join(packages)], check=True)
    if graphs:
        add_navigation_class(gen, graphs)


if __name__ == "__main__":
    if sys.argv[1] == "main":
        main_resources(*sys.argv[2:5])
    else:
        out = sys.argv[2]
        unpack_classes(os.path.join(out, "test-aar-files"), os.path.join(out, "test-classes"))
